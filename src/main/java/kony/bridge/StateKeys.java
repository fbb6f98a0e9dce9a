/*
 * String keys for widget settings and navigation states, plus a callback that receives a
 * JavaScript result as text.
 */
package kony.bridge;

public class StateKeys {
    public static final String JAVASCRIPT_ENABLED = "javascriptEnabled";
    public static final String USER_AGENT = "userAgent";
    public static final String CAN_GO_FORWARD = "canGoForward";
    public static final String CAN_GO_BACK = "canGoBack";

    public interface JsResultCallback {
        void onResult(String result);
    }
}
