/*
 * Wraps a byte array and returns the same array reference it was given.
 */
package com.solvavo.api.io;

public class RawBytes {
    private final byte[] bytes;

    public RawBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
