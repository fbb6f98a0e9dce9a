package kony.bridge;

import com.solvavo.android.KonyMain;

import org.apache.cordova.ConfigXmlParser;

public class ConfigUtils {
    /** The preference of that name in res/xml/config.xml, 0 when absent. */
    public static long getLongValue(String key) {
        // Parses config.xml again on every call, so frequent callers repeat that work.
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(KonyMain.getAppContext());
        return parser.getPreferences().getInteger(key, 0);
    }
}
