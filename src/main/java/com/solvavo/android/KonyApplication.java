/*
 * Holds one shared KonyLogger, which callers fetch through a static getter.
 */
package com.solvavo.android;

public class KonyApplication {
    private static final KonyLogger logger = new KonyLogger();

    public static KonyLogger getKonyLoggerInstance() {
        return logger;
    }
}
