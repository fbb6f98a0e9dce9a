/*
 * A callable that takes and returns object arrays and may throw any exception.
 */
package com.solvavo.vm;

public abstract class Function {
    public abstract Object[] execute(Object[] args) throws Exception;
}
