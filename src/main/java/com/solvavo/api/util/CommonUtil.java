package com.solvavo.api.util;

import android.app.AlertDialog;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;

public class CommonUtil {
    /**
     * The only type convertToType turns a value into.
     */
    public static final int TYPE_STRING = 2;

    /** The value when it is a Boolean, else null (not given). */
    public static Boolean toBoolean(Object value) {
        return value instanceof Boolean ? (Boolean) value : null;
    }

    /** The value as the given type; null for null, nil or a type it can't be made into. */
    public static Object convertToType(Object value, int type) {
        // For example, 5 with TYPE_STRING gives "5"; any other type gives null.
        if (value == null || value == LuaNil.nil || type != TYPE_STRING) {
            return null;
        }
        return value.toString();
    }

    /** Makes the running KonyMain the dialog's owner activity. */
    public static void prepareDialog(AlertDialog dialog) {
        // Uses the last created KonyMain, even when that activity has already stopped.
        dialog.setOwnerActivity(KonyMain.getActivityContext());
    }
}
