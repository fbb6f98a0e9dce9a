/*
 * A library under a namespace that runs named methods on parameter arrays.
 */
package com.solvavo.libintf;

public abstract class JSLibrary {
    public abstract String getNameSpace();

    public abstract Object[] execute(String methodName, Object[] params);
}
