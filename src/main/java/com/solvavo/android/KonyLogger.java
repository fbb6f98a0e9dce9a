/*
 * Sends a message to Android's Log by level: DEBUG to debug, INFO to info, and any other int,
 * ERROR included, to error.
 */
package com.solvavo.android;

import android.util.Log;

public class KonyLogger {
    public static final int DEBUG = 0, INFO = 1, ERROR = 2;

    public void log(int level, String tag, String message) {
        switch (level) {
            case DEBUG:
                Log.d(tag, message);
                break;
            case INFO:
                Log.i(tag, message);
                break;
            default:
                Log.e(tag, message);
                break;
        }
    }
}
