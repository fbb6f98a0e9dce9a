/*
 * Gives one shared instance that reports the app's files directory. It reads that path through
 * KonyMain's application context, so an activity must exist first.
 */
package kony.bridge;

import com.solvavo.android.KonyMain;

public class AppPaths {
    private static final AppPaths instance = new AppPaths();

    public static AppPaths getInstance() {
        return instance;
    }

    /** The app's files directory. */
    public String getAppDirectory() {
        return KonyMain.getAppContext().getFilesDir().getPath();
    }
}
