/*
 * A single shared nil marker. The private constructor keeps nil as the one instance, so callers
 * compare it by identity.
 */
package com.solvavo.vm;

public final class LuaNil {
    public static final LuaNil nil = new LuaNil();

    private LuaNil() {
    }
}
