/*
 * Hosts a Cordova-backed web view inside its own LinearLayout container and loads either a
 * configured URL (by GET or POST) or raw HTML into it. It reports page activity back to the host
 * through listener interfaces. The constructor builds one SystemWebViewEngine and shares it among
 * the chrome client, the Cordova web view and the view client, and it initializes Cordova plugins
 * from the parsed config. The host sets requestUrl, requestMethod and postParams first;
 * attachToContainer, loadOnce or reloadRequest then call loadRequest, which hands off to
 * postRequest or loadGetRequest. KonyViewClient routes each navigation to an external intent, the
 * UrlHandler or the default handling, and drives the progress indicator, the page-load and
 * navigation-state listeners and the safe-browsing queue. KonyChromeClient handles progress,
 * full-screen custom views placed over the activity's decor view, and geolocation permission
 * dialogs.
 */
package com.solvavo.api.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SafeBrowsingResponse;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyLogger;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.hybrid.KonyHybridJSInterface;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.lang.reflect.Method;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.engine.SystemWebChromeClient;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.json.JSONObject;

import kony.bridge.AppPaths;
import kony.bridge.LayoutHelper;
import kony.bridge.NavigationStateListener;
import kony.bridge.KonyWidget;
import kony.bridge.LayoutHost;
import kony.bridge.UrlUtils;
import kony.bridge.ConfigUtils;
import kony.bridge.WidgetContainer;
import kony.bridge.StateKeys;
import kony.bridge.StateKeys.JsResultCallback;

public class KonyCordovaWeb extends SystemWebView implements WidgetContainer, LayoutHost, KonyWidget {
    /**
     * TAG is also the value getKonyWidgetType returns, so the logger tag and the widget type are
     * the same string.
     */
    public static final String TAG = "KonyCordovaWeb";
    private static final String FAKE_PREFIX = "fake:";
    /**
     * Request method codes; setRequestMethod maps every value other than POST_REQUEST to
     * GET_REQUEST.
     */
    public static int GET_REQUEST = 1, POST_REQUEST = 2;
    private Context appContext;
    /**
     * Per-side offsets that applyMargins and applyPadding add to the caller's four-element arrays;
     * they start at zero, so incoming values pass through unchanged unless these arrays are
     * changed.
     */
    private int marginOffsets[] = {0, 0, 0, 0}, paddingOffsets[] = {0, 0, 0, 0};
    /**
     * The container is what getContainerLayout hands to the host; webLayoutParams sizes the
     * container and matchLayoutParams sizes this view inside it.
     */
    private LinearLayout containerLayout;
    private LinearLayout.LayoutParams webLayoutParams, matchLayoutParams;
    private int requestMethod = GET_REQUEST;
    private Hashtable<String, String> postParams;
    private String requestUrl;
    /**
     * touchSlop is filled in only by initTouchSlop and is read by onInterceptTouchEvent.
     */
    private int appId = 0, touchSlop;
    /**
     * isDestroyed is set by destroyWidget and checked by loadHtml's delayed runnable, so HTML
     * queued just before destruction is not loaded.
     */
    private boolean telLinksEnabled = true, touchInterceptEnabled = false, isDestroyed = false, customViewEnabled=false;
    /**
     * Widget-level mixed-content codes that setWidgetMixedContentMode translates into WebSettings
     * constants.
     */
    private static final int MIXED_CONTENT_ALWAYS_ALLOW = 0;
    private static final int MIXED_CONTENT_NEVER_ALLOW = 1;
    private static final int MIXED_CONTENT_COMPATIBILITY_MODE = 2;
    private boolean showProgressOnLoad = true;
    private float touchStartY, touchStartX;
    public NavigationStateListener stateChangeListener = null;
    /**
     * Maps the decimal string of jsCallbackCounter to the callback waiting for that evaluation;
     * evalJavascriptWithCallback adds entries and EvalJsCallback.setReturnValue removes them.
     */
    public Hashtable<String, JsResultCallback> pendingJsCallbacks = new Hashtable<String, JsResultCallback>();
    public int jsCallbackCounter;
    private FrameLayout customViewContainer;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private View loadingView;
    private String customViewScreenName = "CustomViewScreen";
    /**
     * When true, loadHtml and loadGetRequest call clearView before loading new content.
     */
    private Boolean clearOnLoadFlag = true;
    /**
     * Static, so all instances share it; the constructor replaces it whenever the current activity
     * differs from the one it was built with.
     */
    public static CordovaInterface cordovaInterface = null;
    /**
     * Safe-browsing responses waiting for a decision, grouped by URL string; onSafeBrowsingHit
     * fills the lists and setSafeBrowsingResponse drains them.
     */
    private Hashtable<String, ArrayList<SafeBrowsingResponse>> safeBrowsingResponses = new Hashtable<String, ArrayList<SafeBrowsingResponse>>();
    private SafeBrowsingHitListener safeBrowsingHitListener;
    /**
     * Action codes accepted by setSafeBrowsingResponse.
     */
    private int showInterstitialAction = 0, proceedAction = 1, backToSafetyAction = 2;
    /**
     * Zoom codes accepted by setDefaultZoomLevel.
     */
    private final static int ZOOM_FAR = 0, ZOOM_MEDIUM = 1, ZOOM_CLOSE = 2;
    /**
     * Guards attachToContainer so the view is added and loaded only once.
     */
    public boolean layoutAttached = false;

    /**
     * Does nothing below Lollipop. Example: a value of 2 selects WebSettings compatibility mode,
     * while any value outside 0 to 2 is logged as an error and leaves the current mode as it is.
     */
    public void setWidgetMixedContentMode(int constant)
    {
        if (KonyMain.mSDKVersion < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        switch (constant)
        {
            case MIXED_CONTENT_ALWAYS_ALLOW:
                getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                break;
            case MIXED_CONTENT_NEVER_ALLOW:
                getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
                break;
            case MIXED_CONTENT_COMPATIBILITY_MODE:
                getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                break;
            default:
                KonyApplication.getKonyLoggerInstance().log(KonyLogger.ERROR, TAG, "Invalid constant assigned to mixedContentMode property");
                break;
        }
    }
    @Override
    public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        super.evaluateJavascript(script,resultCallback);

    }
    /**
     * Must run before evalJavascriptWithCallback is used, because the generated script calls
     * window.evalJsInterfaceCallback.setReturnValue.
     */
    public void addEvalJsCallbackInterface(){
        this.addJavascriptInterface(new EvalJsCallback(), "evalJsInterfaceCallback");
    }
    /**
     * Exposes the same interface type to page script under the names kony and voltmx, with a
     * separate instance for each name.
     */
    public void addKonyJsInterfaces() {
        this.addJavascriptInterface(new KonyJsInterfaceToWebview(), "kony");
        this.addJavascriptInterface(new KonyJsInterfaceToWebview(), "voltmx");
    }

    /**
     * Each call takes the next counter value as its id, stores the callback under it and runs a
     * javascript: URL that evals the script and passes the id and result back. Example: the third
     * call with script "1+1" is stored under "3", and the page calls setReturnValue(3,
     * eval("1+1")). JSONObject.quote turns the script into an escaped JavaScript string literal,
     * so quotes inside it do not end the eval argument.
     */
    public void evalJavascriptWithCallback(String script, JsResultCallback jsResultCallback) {
        jsCallbackCounter++;
        pendingJsCallbacks.put(String.valueOf(jsCallbackCounter), jsResultCallback);
        this.loadUrl("javascript:window.evalJsInterfaceCallback.setReturnValue(" + String.valueOf(jsCallbackCounter) + ", eval(" + JSONObject.quote(script) + "))");
    }

    /**
     * LuaNil.nil marks an absent key, and the setting is left alone in that case; a value that
     * CommonUtil cannot convert (a null result) is skipped in the same way.
     */
    public void applySettings(LuaTable table) {
        Object param = table.getTable(StateKeys.JAVASCRIPT_ENABLED);

        if (param != LuaNil.nil) {
            Boolean jsEnabledValue = CommonUtil.toBoolean(param);
            if (jsEnabledValue != null) {
                getSettings().setJavaScriptEnabled(jsEnabledValue);
            }
        }
        Object userAgentParam = table.getTable(StateKeys.USER_AGENT);

        if (userAgentParam != LuaNil.nil) {
            Object userAgent = CommonUtil.convertToType(userAgentParam, CommonUtil.TYPE_STRING);
            if (userAgent != null) {
                getSettings().setUserAgentString(userAgent.toString());
            }
        }
    }

    public void setClearOnLoad(Boolean flag) {
        clearOnLoadFlag=flag;
    }

    /**
     * Order matters: the settings are applied first, the engine is created before both clients and
     * the Cordova web view that wrap it, and the view client is installed last. Built-in zoom is
     * enabled here but setZoomControls(false) later disables it, so a new instance starts with
     * zoom off and no caching.
     */
    public KonyCordovaWeb(Context context, int appId) {
        super(context);
        appContext = context;
        this.appId = appId;
        containerLayout = new LinearLayout(context);
        webLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        matchLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
        getSettings().setBuiltInZoomControls(true);
        getSettings().setAllowFileAccess(true);
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The androidhybrid bridge is added only when the application mode is not 1 and a non-zero
        // appId was given.
        if (KonyMain.getApplicationMode() != 1 && appId != 0) {
            addJavascriptInterface(new KonyHybridJSInterface(appId), "androidhybrid");
        }
        // This one engine is shared by KonyChromeClient, CordovaWebViewImpl and KonyViewClient.
        SystemWebViewEngine engine = new SystemWebViewEngine(this, new CordovaPreferences());
        this.setWebChromeClient(new KonyChromeClient(engine));
        enableDomStorage();
        enableDatabase();
        CookieSyncManager.createInstance(context);
        setZoomControls(false);
        CordovaWebView cordovaWebView = new CordovaWebViewImpl(engine);
        // Plugin entries and preferences come from the config parsed against the current activity
        // context.
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(KonyMain.getActContext());
        // The shared interface is reused only when it was created for the activity that is current
        // now.
        if(cordovaInterface ==null || cordovaInterface.getActivity() != KonyMain.getActContext()) {
            cordovaInterface = new CordovaInterfaceImpl(KonyMain.getActContext());
        }

        if (cordovaInterface != null) {
            cordovaWebView.init(cordovaInterface, parser.getPluginEntries(), parser.getPreferences());
        }
        this.setWebViewClient(new KonyViewClient(engine));  //set default web client
    }

    /**
     * Called through reflection; if the lookup or the call fails, the stack trace is logged and
     * DOM storage stays at the platform default.
     */
    private void  enableDomStorage(){
        WebSettings webSettings = getSettings();
        try {
            webSettings.getClass().getMethod("setDomStorageEnabled", boolean.class).invoke(webSettings, true);
        } catch (Exception e) {
            KonyApplication.getKonyLoggerInstance().log(KonyLogger.ERROR, TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * The database directory is a private app directory named "database". The path is set before
     * enabling; any failure is logged and skips the remaining steps, so a failed setDatabasePath
     * means setDatabaseEnabled is never attempted.
     */
    private void enableDatabase(){
        WebSettings webSettings =  getSettings();
        try {
            String databaseDirPath = appContext.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
            webSettings.getClass().getMethod("setDatabasePath", String.class).invoke(webSettings, databaseDirPath);
            webSettings.getClass().getMethod("setDatabaseEnabled", boolean.class).invoke(webSettings, true);
        } catch (Exception exp) {
            KonyApplication.getKonyLoggerInstance().log(KonyLogger.ERROR, TAG, Log.getStackTraceString(exp));
        }
    }

    public String sessionCookie;

    /**
     * Built-in controls and zoom support are switched together, so false disables both pinch zoom
     * and the on-screen controls.
     */
    public void setZoomControls(boolean isEnabled) {
        this.getSettings().setBuiltInZoomControls(isEnabled);
        this.getSettings().setSupportZoom(isEnabled);
    }

    public void setTelLinksEnabled(boolean b) {
        telLinksEnabled = b;
    }

    public void setShowProgressOnLoad(boolean b) {
        showProgressOnLoad = b;
    }

    public void setCustomViewEnabled(boolean b) {
        customViewEnabled = b;
    }

    public void onUrlRequested(String url) {
    }

    /**
     * Logs the URL, then lets the UrlHandler decide; it returns false when no handler is set.
     */
    public boolean handleRequest(String url)
    {
        KonyApplication.getKonyLoggerInstance().log(KonyLogger.DEBUG,TAG,"handleRequest "+url);

        if (urlHandler!= null) {
            return urlHandler.handleUrl(url);
        }
        return false;
    }

    /**
     * Adds the offsets into the caller's array in place, so the caller sees the adjusted values,
     * then applies them to the container through webLayoutParams. The array needs at least four
     * elements.
     */
    public void applyMargins(int margins[]) {
        for (int i = 0; i < 4; i++)
        {
            margins[i] += marginOffsets[i];
        }
        LayoutHelper.setMargins(margins, containerLayout, webLayoutParams);
    }

    /**
     * Adjusts the caller's array in place; indices 0 to 3 are left, top, right and bottom, as
     * View.setPadding takes them.
     */
    public void applyPadding(int padding[])
    {
        for (int i = 0; i < 4; i++)
        {
            padding[i] += paddingOffsets[i];
        }
        setPadding(padding[0], padding[1], padding[2], padding[3]);
    }

    /**
     * Set the url to be loaded in the web view
     * @param url
     */
    public void setRequestUrl(String url) {
        // Only stores and registers the URL; nothing loads until attachToContainer, loadOnce,
        // loadRequest or reloadRequest runs.
        requestUrl = url;
        UrlUtils.registerUrl(url);
    }

    /**
     * Sets the http method - GET or POST
     * @param method
     */
    public void setRequestMethod(int method) {
        if (method == POST_REQUEST) {
            requestMethod = POST_REQUEST;
        }
        else
            requestMethod = GET_REQUEST;
    }

    /**
     * Set the hashtable object which holds key, value pairs of params.
     * This hashtable will be used as post data in case of POST requests
     * or as a query string in case of GET requests
     * @param table
     */
    public void setPostParams(Hashtable table) {
        // The table is kept by reference and read at load time, so later changes to it affect the
        // next load.
        postParams = table;
    }

    /**
     * Makes both the container and the view fill the parent's height, and turns on touch
     * interception through initTouchSlop.
     */
    public void resetLayoutSize() {
        webLayoutParams.height = LayoutParams.MATCH_PARENT;
        matchLayoutParams.height = LayoutParams.MATCH_PARENT;
        initTouchSlop();
    }

    /**
     * Clears the page with about:blank, then loads the data 10 ms later. With a base URL it uses
     * loadDataWithBaseURL; otherwise it uses loadData. Unlike loadHtml, it does not check
     * isDestroyed or clearOnLoadFlag.
     */
    public void loadHtmlData (final String data, final String mimeType,
                              final String encoding, final String baseUrl)
    {
        loadUrl("about:blank");
        this.postDelayed(new Runnable() {public void run() {
            if (baseUrl != null) {
                loadDataWithBaseURL(baseUrl, data, mimeType, encoding, null);
            }
            else {
                loadData(data, mimeType, encoding);
            }
        }}, 10);
    }

    /**
     * A null argument hides the view and loads nothing. Otherwise the HTML loads 10 ms later with
     * a null base URL as UTF-8 text/html, while the view becomes visible at once.
     */
    public void loadHtml(final String html) {
        if (html == null)
        {
            setVisibility(View.INVISIBLE);
            return;
        }
        if(clearOnLoadFlag){
            clearView();
        }


        this.postDelayed(new Runnable() {public void run() {
            if (!isDestroyed) {
                loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
            }
        }}, 10);
        this.setVisibility(View.VISIBLE);
    }

    /** Set the visibility of the container */
    public void setContainerVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden container takes no space in its parent.
        containerLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
    /**
     * Applies the same visibility to the view and to its container.
     */
    public void setVisibilityState(int visibility) {
        setVisibility(visibility);
        containerLayout.setVisibility(visibility);
    }
    /**
     * A width of zero lets the weight alone decide the container's share of a horizontal
     * LinearLayout parent.
     */
    public void setLayoutWeight(float weight) {
        webLayoutParams.width = 0;
        webLayoutParams.weight = weight;
    }
    public void setUseWideViewPort(boolean state) {
        getSettings().setUseWideViewPort(state);
    }
    public void setLoadWithOverviewMode(boolean state) {
        // Below ECLAIR_MR1 the call is ignored.
        if (KonyMain.mSDKVersion < Build.VERSION_CODES.ECLAIR_MR1) {
            return;
        }
        getSettings().setLoadWithOverviewMode(state);
    }
    /**
     * Codes other than ZOOM_FAR, ZOOM_MEDIUM and ZOOM_CLOSE leave the default zoom unchanged, and
     * the call is ignored below ECLAIR_MR1.
     */
    public void setDefaultZoomLevel(int mode) {
        if (KonyMain.mSDKVersion < Build.VERSION_CODES.ECLAIR_MR1) {
            return;
        }
        WebSettings settings = getSettings();
        switch(mode) {
            case ZOOM_FAR:
                settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
                break;
            case ZOOM_MEDIUM:
                settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
                break;
            case ZOOM_CLOSE:
                settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
                break;
        }
    }
    /**
     * Later calls return early. Without that check, a second addView of a view that already has a
     * parent would throw IllegalStateException, and the request would be loaded again.
     */
    public void attachToContainer() {
        if(layoutAttached == true)
        {
            return;
        }
        containerLayout.setLayoutParams(webLayoutParams);
        containerLayout.addView(this, matchLayoutParams);
        loadRequest();
        layoutAttached = true;
    }

    /**
     * Keeps the default result but requests focus on every touch event, whether or not the default
     * handling consumed it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final boolean handledHere = super.onTouchEvent(event);
        requestFocus();
        return handledHere;
    }

    /**
     * Builds a form body of key=value pairs joined by '&', each part escaped with Uri.encode, and
     * sends it as UTF-8 through postUrl, found by reflection above DONUT. Example: {q:"a b"}
     * becomes "q=a%20b". Hashtable order decides the parameter order, and an empty or null table
     * posts an empty body. If the reflective call fails, the request falls back to loadGetRequest,
     * which adds the same parameters as a query string for absolute URLs.
     */
    public void postRequest() {
        StringBuilder sb = new StringBuilder();

        if(postParams != null && postParams.size() > 0) {
            Enumeration<?> e = postParams.keys();
            for (; e.hasMoreElements();) {
                Object key = e.nextElement();
                Object value = postParams.get(key);
                sb.append(Uri.encode(key.toString()) + "=" + Uri.encode(value.toString()));
                if (e.hasMoreElements()) {
                    sb.append("&");
                }
            }
        }
        byte[] data = sb.toString().getBytes(StandardCharsets.UTF_8);

        if (KonyMain.mSDKVersion > Build.VERSION_CODES.DONUT) {
            try {
                Method postUrl = this.getClass().getMethod("postUrl", String.class, byte[].class);
                postUrl.invoke(this, requestUrl, data);
            } catch (Exception e) {
                // Load a GET request if postUrl isn't available
                loadGetRequest();
            }
        }
        else {
            // Load a GET request if postUrl isn't available
            loadGetRequest();
        }
    }

    private boolean initialLoadDone = false;
    /**
     * Loads only on the first call; initialLoadDone is separate from layoutAttached.
     */
    public void loadOnce() {
        if (initialLoadDone) {
            return;
        }
        loadRequest();
        initialLoadDone = true;
    }

    /**
     * Sends the request using whatever URL, method and parameters are set at the time of the call.
     */
    public void loadRequest() {
        if (requestMethod == POST_REQUEST) {
            postRequest();
        }
        else {
            loadGetRequest();
        }
    }

    /**
     * Clears the view if clearOnLoadFlag is set even when no URL is set, and in that case loads
     * nothing and leaves visibility unchanged.
     */
    public void loadGetRequest() {

        if(clearOnLoadFlag) {
            clearView();
        }
        if (requestUrl != null) { //Checks if the URL to request is not null
            StringBuffer buffer = new StringBuffer();
            //checks if the URL is a local address
            URI uri = null;
            try {
                uri = new URI(requestUrl);
            } catch (URISyntaxException e1) {
                KonyApplication.getKonyLoggerInstance().log(KonyLogger.DEBUG, TAG, "URISyntaxException: " + e1.getMessage());

            }
            if (uri == null || uri.getScheme() == null || uri.getHost() == null)
            {
                //For app type 3 load the page from the app's cordova/www directory
                if (KonyMain.getAppType() == 3) {
                    if (!requestUrl.startsWith("file:///"))
                        buffer.append("file:///" + AppPaths.getInstance().getAppDirectory() + "/cordova/www/");
                }
                // Else append the URL to be loaded as an asset from file system
                else {
                    if (!requestUrl.startsWith("file:///"))
                        buffer.append("file:///android_asset/www/");
                }
                buffer.append(requestUrl);
            }
            // If the above checks fails then assume that the URL is external and load the URL
            else {
                // Absolute URLs are loaded as given, with any parameters appended.
                buffer.append(requestUrl);

                //If postParams is not null then appending the key-value pair as a query string to the URL
                if (postParams != null && postParams.size() > 0) {
                    Iterator<String> iterator = postParams.keySet().iterator();
                    String key = null;
                    buffer.append(requestUrl.indexOf('?') < 0 ? '?' : '&');
                    for (; iterator.hasNext(); ) {
                        key = iterator.next();
                        buffer.append(Uri.encode(key) + "=");
                        buffer.append(Uri.encode(postParams.get(key)));
                        if (iterator.hasNext())
                            buffer.append('&');
                    }
                }
            }
            loadUrl(buffer.toString());
            //Make the web view visible
            this.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs the configured request again rather than WebView.reload, so a POST is sent again with
     * the current postParams.
     */
    public void reloadRequest() {
        loadRequest();
    }

    public View getContainerLayout() {
        return containerLayout;
    }

    public void setPageLoadListener(PageLoadListener listener) {
        pageLoadListener = listener;
    }

    /**
     * Turns on the interception path in onInterceptTouchEvent and sets the slop to the device's
     * scaled touch slop in pixels.
     */
    public void initTouchSlop() {
        touchInterceptEnabled = true;
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
    }

    /**
     * Runs the default handling only when no fixed height is set and interception is off; a
     * non-negative fixedHeight alone is enough to enable the logic below.
     */
    @Override
    public boolean onInterceptTouchEvent ( MotionEvent ev ) {
        if (fixedHeight < 0 && !touchInterceptEnabled) {
            return super.onInterceptTouchEvent(ev);
        }

        int distanceY;
        float curY, curX;
        curY = ev.getY();
        curX = ev.getX();
        switch ( ev.getAction() ) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = curY;
                touchStartX = curX;
                // On touch down, the start point is recorded and ancestors are asked not to
                // intercept, so this view gets the rest of the gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;

            case MotionEvent.ACTION_MOVE :
                // Example with a slop of 16: a move of dx 5 and dy 20 returns true because it is
                // vertical and past the slop; dx 30 and dy 20 hands interception back to the
                // parent and returns false.
                distanceY = (int) Math.abs(curY - touchStartY);
                if ((int) Math.abs(curX - touchStartX) > distanceY) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                    return false;
                }
                else if (distanceY > touchSlop) {
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    private ProgressListener progressListener;
    public void setProgressListener(ProgressListener listener) {
        progressListener = listener;
    }

    /**
     * Clears the queued safe-browsing responses and the listener, and marks the widget destroyed
     * so a pending loadHtml does nothing. destroy() is posted to the current thread's looper
     * rather than called directly. The page flag and progress listener are reset, and the activity
     * stop callback that onShowCustomView may have set is cleared.
     */
    public void destroyWidget() {
        safeBrowsingResponses.clear();
        this.setSafeBrowsingHitListener(null);
        isDestroyed = true;
        Handler mainHandler = new Handler(Looper.myLooper());
        mainHandler.postDelayed(new Runnable() {
            public void run() {
                destroy();
            }
        }, 0);
        pageFinishedOnce = false;
        progressListener = null;
        if (KonyMain.getActivityContext() != null) {
            KonyMain.getActivityContext().setOnActivityStopCallBack(null);
        }
    }

    /**
     * False until the first onPageFinished, which forces a relayout and sets it; destroyWidget
     * resets it.
     */
    public boolean pageFinishedOnce = false;
    private UrlHandler urlHandler;
    public void setUrlHandler(UrlHandler handler) {
        urlHandler = handler;
    }

    /**
     * Resizes the shown custom view container to the current display height in pixels; it returns
     * early when custom views are disabled or none is shown.
     */
    public void updateCustomVideoViewContainerParams()
    {
        if(!customViewEnabled || customViewContainer==null)
            return;

        ViewGroup.LayoutParams params = customViewContainer.getLayoutParams();
        int height =  KonyMain.getAppContext().getResources().getDisplayMetrics().heightPixels;
        params.height = height;
        customViewContainer.setLayoutParams(params);
    }

    /**
     * Stays at -1 until setFixedHeight is called; any non-negative value enables the touch
     * interception path.
     */
    private int fixedHeight = -1;
    /**
     * Sets the height of the web view's layout params and remembers it as the fixed height.
     * @param height - the height to set; a negative value together with a disabled touch intercept
     *                 leaves touch interception to the default handling.
     */
    public void setFixedHeight(int height) {

        fixedHeight = height;
        webLayoutParams.height = height;
        // The layout request is posted so it runs from the view's message queue after the current
        // work.
        post(new Runnable() {
            public void run() {
                requestLayout();
            }
        });
    }

    /**
     * @param width - Accepts an actual width as well as -1 or -2, which in Android translates to
     *                'match_parent' and 'wrap_content' respectively.
     *                Width is set as correspondingly.
     */
    public void setFixedWidth(int width) {

        webLayoutParams.width = width;
    }
    /**
     * The cache mode changes only while an activity context exists; otherwise the constructor's
     * LOAD_NO_CACHE or the last value stays.
     */
    public void setCacheEnabled(boolean value) {
        if (KonyMain.getActivityContext() != null) {
            if(value)
                getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            else
                getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
    }

    /**
     * The new listener gets the current back and forward state at once, then further updates from
     * onPageFinished and doUpdateVisitedHistory.
     */
    public void setStateChangeListener(NavigationStateListener listener) {
        stateChangeListener = listener;
        if (stateChangeListener != null) {
            stateChangeListener.onStateChanged(StateKeys.CAN_GO_FORWARD, canGoForward());
            stateChangeListener.onStateChanged(StateKeys.CAN_GO_BACK, canGoBack());
        }
    }

    /**
     * Read from the config key BrowserWidth; getPreferredHeight reads BrowserHeight the same way.
     */
    public long getPreferredWidth() {
        return ConfigUtils.getLongValue("BrowserWidth");
    }

    public long getPreferredHeight() {
        return ConfigUtils.getLongValue("BrowserHeight");
    }

    public String getUserAgent() {

        return getSettings().getUserAgentString();
    }

    /**
     * Receives each value from onProgressChanged before the superclass sees it.
     */
    public interface ProgressListener {
        public void onProgress(int progress);
    }

    /**
     * Returning true tells shouldOverrideUrlLoading that the URL was handled and the web view
     * should not load it.
     */
    public interface UrlHandler {
        public boolean handleUrl(String url);
    }

    /**
     * Chrome client over the shared engine that adds progress reporting, database quota growth,
     * full-screen custom views and a geolocation dialog.
     */
    public final class KonyChromeClient extends SystemWebChromeClient {

        private final String locationTitle = "Location";
        private final String locationMessageSuffix = " wants to know your location";
        private final String rememberCheckboxText = " Remember Preference";
        private final String positiveButtonText = "Show Location";
        private final String negativeButtonText = "Decline";
        /**
         * The dialog currently shown for a geolocation prompt; each new prompt replaces it and
         * onGeolocationPermissionsHidePrompt cancels it.
         */
        private AlertDialog locationDialog = null;

        /**
         * Set as the activity stop callback while a custom view is shown, so stopping the activity
         * runs onHideCustomView.
         */
        public Function hideCustomViewFunction;

        /**
         * One object serves as the button listener, the cancel listener and the checkbox listener,
         * so rememberChoice holds the checkbox state when a button is pressed. Allow and Decline
         * pass that state on; cancelling denies without remembering.
         */
        private class PermissionPrompt implements DialogInterface.OnCancelListener,                                  DialogInterface.OnClickListener, CompoundButton.OnCheckedChangeListener {
            private GeolocationPermissions.Callback permissionCallback;
            private String origin;
            private boolean rememberChoice = false;

            public PermissionPrompt(String origin, GeolocationPermissions.Callback callback) {
                this.origin = origin;
                permissionCallback = callback;
            }

            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    permissionCallback.invoke(origin, true, rememberChoice);
                } else {
                    permissionCallback.invoke(origin, false, rememberChoice);
                }
            }

            public void onCancel(DialogInterface dialog) {
                permissionCallback.invoke(origin, false, false);
            }

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                rememberChoice = isChecked;
            }
        }
        public KonyChromeClient(SystemWebViewEngine engine) {
            super(engine);

            hideCustomViewFunction= new HideCustomViewFunction();
        }

        class HideCustomViewFunction extends Function {

            @Override
            public synchronized Object[] execute(Object[] args) throws Exception {
                onHideCustomView();
                return null;
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (progressListener != null) {
                progressListener.onProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        /**
         * After the superclass, the quota is raised to the page's estimated database size, so a
         * growing database is not refused.
         */
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota,
                                            long estimatedDatabaseSize,
                                            long totalQuota,
                                            WebStorage.QuotaUpdater quotaUpdater) {
            super.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota,  quotaUpdater);
            quotaUpdater.updateQuota(estimatedDatabaseSize);
        }

        /**
         * Creates one indeterminate large progress bar on first use and returns the same view on
         * later calls.
         */
        public View getVideoLoadingProgressView() {
            if (loadingView == null) {
                loadingView = new ProgressBar(getAppContext(), null, android.R.attr.progressBarStyleLarge);

                ((ProgressBar)loadingView).setIndeterminate(true);
                loadingView.setVisibility(View.VISIBLE);
            }
            return loadingView;
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // With custom views disabled, the superclass handles the request and none of the state
            // below is touched.
            if(customViewEnabled == false) {
                super.onShowCustomView(view, callback);
                return;
            }
            if(view == null || KonyMain.getActivityContext() == null){
                return;
            }

            // A custom view already on screen is removed and its callback told it was hidden
            // before the new one takes its place.
            if(customViewCallback!=null){
                ((FrameLayout) KonyMain.getActContext().getWindow().getDecorView()).removeView(customViewContainer);
                customViewCallback.onCustomViewHidden();
            }

            KonyMain.getActivityContext().setOnActivityStopCallBack(hideCustomViewFunction);

            customViewContainer = new FrameLayout(getAppContext());
            customViewContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            customViewContainer.setBackgroundColor(Color.BLACK);
            customViewContainer.setClickable(true);
            customViewContainer.addView(view);
            customViewCallback = callback;
            // The container is as tall as the display in pixels and as wide as the decor view,
            // drawn over the activity with a black, clickable background so touches do not reach
            // the views below.
            int height = KonyMain.getAppContext().getResources().getDisplayMetrics().heightPixels;
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);

            FrameLayout frame = (FrameLayout) KonyMain.getActContext().getWindow().getDecorView();
            frame.addView(customViewContainer, layoutParams);

        }

        @Override
        public void onHideCustomView() {
            // The stop callback is cleared even when no custom view is shown.
            if(KonyMain.getActivityContext()!=null) {
                KonyMain.getActivityContext().setOnActivityStopCallBack(null);
            }
            // Only a shown custom view is torn down; the callback and container are cleared so a
            // later show starts fresh.
            if (customViewCallback != null) {
                FrameLayout frame = (FrameLayout) KonyMain.getActContext().getWindow().getDecorView();
                frame.removeView(customViewContainer);

                customViewCallback.onCustomViewHidden();

                customViewCallback = null;

                customViewContainer = null;
            }
            super.onHideCustomView();
        }

        private View createLocationPrompt(String origin, PermissionPrompt prompt) {

            // Returns null without an activity context, which leaves the dialog without a custom
            // body.
            if (KonyMain.getActivityContext() == null) return null;
            LinearLayout dialogContent = new LinearLayout(KonyMain.getActivityContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            dialogContent.setOrientation(LinearLayout.VERTICAL);
            dialogContent.setLayoutParams(layoutParams);

            TextView message = new TextView(getAppContext());
            CheckBox rememberCheckBox = new CheckBox(KonyMain.getActivityContext());
            message.setText(origin + locationMessageSuffix);
            rememberCheckBox.setText(rememberCheckboxText);
            rememberCheckBox.setOnCheckedChangeListener(prompt);

            dialogContent.addView(message);
            dialogContent.addView(rememberCheckBox);

            return dialogContent;
        }

        @Override
        public void onGeolocationPermissionsHidePrompt() {
            super.onGeolocationPermissionsHidePrompt();
            if (locationDialog != null) {
                locationDialog.cancel();
                locationDialog = null;
            }
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin,
                                                       GeolocationPermissions.Callback callback) {
            // After the superclass runs, the prompt is skipped when there is no activity context;
            // the callback then gets no answer from this code.
            super.onGeolocationPermissionsShowPrompt(origin, callback);
            if (KonyMain.getActivityContext() == null) return;
            PermissionPrompt prompt = new PermissionPrompt(origin, callback);
            int dialogStyle = 0;
            // The named style is used only when both the target SDK and the device are at least
            // LOLLIPOP_MR1; getIdentifier returns 0 when no style of that name exists, which
            // selects the default builder.
            if (KonyMain.targetSDKVersion >= Build.VERSION_CODES.LOLLIPOP_MR1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                dialogStyle = getAppContext().getResources().getIdentifier("DeviceDefaultDialogAlert", "style",
                        getAppContext().getPackageName());
            }

            AlertDialog.Builder locationPermissionDialogBuilder = null;
            if (dialogStyle != 0) {
                locationPermissionDialogBuilder = new AlertDialog.Builder(getAppContext(), dialogStyle);
            } else {
                locationPermissionDialogBuilder = new AlertDialog.Builder(getAppContext());
            }

            locationPermissionDialogBuilder.setTitle(locationTitle);
            locationPermissionDialogBuilder.setView(createLocationPrompt(origin, prompt));
            locationPermissionDialogBuilder.setPositiveButton(positiveButtonText, prompt);
            locationPermissionDialogBuilder.setNegativeButton(negativeButtonText, prompt);
            locationPermissionDialogBuilder.setOnCancelListener(prompt);
            locationDialog = locationPermissionDialogBuilder.create();
            CommonUtil.prepareDialog(locationDialog);
            locationDialog.show();
        }
    }

    public String getKonyWidgetType()
    {
        return TAG;
    }

    /**
     * The methods run on the WebView's JavaScript bridge thread, not the UI thread, so the
     * callback's onResult runs there too.
     */
    public class EvalJsCallback {
        @JavascriptInterface
        public void setReturnValue(String callbackId, String returnValue) {
            // A result of "undefined" in any letter case is passed on as null, and the entry is
            // removed once the callback has run.
            if (returnValue != null && returnValue.equalsIgnoreCase("undefined")) {
                returnValue = null;
            }
            pendingJsCallbacks.get(callbackId).onResult(returnValue);
            pendingJsCallbacks.remove(callbackId);
        }
    }

    public void setFocusableTouch(Boolean value) {
        this.setFocusableInTouchMode(value);
    }

    public void setSafeBrowsingEnabled(boolean value)
    {
        // Has no effect below Android O.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSettings().setSafeBrowsingEnabled(value);
        }
    }

    /**
     * Applies one action to every response queued for the URL, then drops the list. Example:
     * action 1 with true calls proceed(true) on each queued response. An action code outside 0 to
     * 2 calls nothing but still drops the list. It does nothing below O_MR1 or when nothing is
     * queued.
     */
    public void setSafeBrowsingResponse(String URL, int action, boolean value)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            synchronized (safeBrowsingResponses)
            {
                ArrayList<SafeBrowsingResponse> responseList;
                responseList = safeBrowsingResponses.get(URL);
                if (responseList == null || responseList.size() <= 0)
                {
                    return;
                }
                for (SafeBrowsingResponse r: responseList)
                {
                    if (action == showInterstitialAction)
                    {
                        r.showInterstitial(value);
                    }
                    else if (action == proceedAction)
                    {
                        r.proceed(value);
                    }
                    else if (action == backToSafetyAction)
                    {
                        r.backToSafety(value);
                    }
                }
                safeBrowsingResponses.remove(URL);
            }
        }
    }

    /**
     * Synchronized on this instance, which is the same lock onSafeBrowsingHit takes, so the
     * listener cannot change while a hit is being queued.
     */
    public synchronized void setSafeBrowsingHitListener(KonyCordovaWeb.SafeBrowsingHitListener threatListener)
    {
        safeBrowsingHitListener = threatListener;
    }

    public interface SafeBrowsingHitListener
    {
        public void onUnsafeHit(String URL, int threat_type);
    }

    public interface PageLoadListener {
        public void onPageLoadResult(boolean success, String url, String errorMsg);
    }

    /**
     * View client over the shared engine that decides URL routing and reports page events to the
     * listeners.
     */
    public class KonyViewClient extends SystemWebViewClient {

        public KonyViewClient(SystemWebViewEngine parentEngine) {
            super(parentEngine);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            KonyApplication.getKonyLoggerInstance().log(KonyLogger.DEBUG,TAG,"onLoadResource "+url);
        }

        /**
         * Hides the progress indicator and reports success before the superclass runs. Only the
         * first finished page forces a relayout, and the back and forward state is sent after
         * every page.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            KonyApplication.getKonyLoggerInstance().log(KonyLogger.DEBUG,TAG,"onPageFinished "+url);
            if (KonyMain.getActContext() != null) {
                KonyMain.getActContext().hideProgressIndicator();
            }

            // Call an event for java side controllers
            if (pageLoadListener != null) {
                pageLoadListener.onPageLoadResult(true, url, null);
            }

            super.onPageFinished(view, url);
            // Force a relayout after page load if it has loaded for the first time
            if (pageFinishedOnce == false) {
                requestLayout();
                pageFinishedOnce = true;
            }

            // Send backward and forward navigation state update event
            if(stateChangeListener != null) {
                stateChangeListener.onStateChanged(StateKeys.CAN_GO_FORWARD, canGoForward());
                stateChangeListener.onStateChanged(StateKeys.CAN_GO_BACK, canGoBack());
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            KonyApplication.getKonyLoggerInstance().log(KonyLogger.DEBUG,TAG,"onPageStarted "+url);
            // Make spinner visible if the showProgressOnLoad flag is true
            if (isShowProgressOnLoad() && KonyMain.getActContext() != null) {
                KonyMain.getActContext().showProgressIndicator();
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Reports the failure to the page-load listener with the failing URL and its
            // description before the superclass runs.
            KonyApplication.getKonyLoggerInstance().log(KonyLogger.DEBUG, TAG, "Failed to load URL " + failingUrl + "\n\tReason : " + description + "\n\tErrorCode : " + errorCode);
            // Call an event for java side controllers
            if (pageLoadListener != null) {
                pageLoadListener.onPageLoadResult(false, failingUrl, description);
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onSafeBrowsingHit(WebView view, WebResourceRequest request,
                                      int threatType, SafeBrowsingResponse callback)
        {
            // The progress indicator is hidden because the page will not finish normally while the
            // decision is pending.
            if (KonyMain.getActContext() != null)
            {
                KonyMain.getActContext().hideProgressIndicator();
            }
            synchronized (KonyCordovaWeb.this)
            {
                // With a listener set, the response is queued under its URL and the listener is
                // told, and the decision comes later through setSafeBrowsingResponse. Two hits on
                // one URL share a list and are answered together. Without a listener, the
                // superclass applies its default.
                if (safeBrowsingHitListener != null)
                {
                    String URL = request.getUrl().toString();
                    synchronized (safeBrowsingResponses)
                    {
                        ArrayList<SafeBrowsingResponse> responseList = safeBrowsingResponses.get(URL);
                        if (responseList == null)
                        {
                            responseList = new ArrayList<SafeBrowsingResponse>();
                            responseList.add(callback);
                            safeBrowsingResponses.put(URL,responseList);
                        }
                        else
                        {
                            responseList.add(callback);
                        }
                    }
                    safeBrowsingHitListener.onUnsafeHit(URL, threatType);
                }
                else
                {
                    super.onSafeBrowsingHit(view, request, threatType, callback);
                }
            }
        }

        /**
         * Returns true when no activity context exists, even though no intent is started; it
         * returns false only when no activity can handle the URL.
         */
        private boolean launchExternalIntent (String url) {

            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri data = Uri.parse(url);
                intent.setData(data);
                if (KonyMain.getActContext() != null) {
                    KonyMain.getActContext().startActivity(intent);
                }
                return true;
            } catch (ActivityNotFoundException e) {
                KonyApplication.getKonyLoggerInstance().log(KonyLogger.DEBUG, TAG, "" + e.getMessage());
                KonyApplication.getKonyLoggerInstance().log(KonyLogger.DEBUG, TAG, "Activity not found to handle " + url);
            }

            return false;
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            KonyApplication.getKonyLoggerInstance().log(KonyLogger.DEBUG,TAG,"shouldOverrideUrlLoading "+url);
            String path = null;

            // The path is used only for the video-extension test; an unparseable URL leaves it
            // null and still reaches the scheme checks below.
            try {
                URI uri = new URI(url);
                path = uri.getPath();
                KonyApplication.getKonyLoggerInstance().log(KonyLogger.DEBUG,TAG,"URL Path "+path);
            } catch (URISyntaxException e) {
                KonyApplication.getKonyLoggerInstance().log(KonyLogger.DEBUG,TAG,""+e);
            }

            // A navigation to about:blank is always swallowed.
            if (url.equals("about:blank"))
                return true;
            if (url.startsWith("geo:0,0?q=") || url.startsWith("market")) {
                return launchExternalIntent(url);
            }
            else if (path != null && (path.endsWith("mp4") || path.endsWith("3gp"))) {
                return launchExternalIntent(url);
            }
            else if (url.startsWith("tel:")) { //for phone calls
                // With tel links disabled, false is returned and the web view is left to handle
                // the URL.
                return (isTelLinksEnabled()) ? launchExternalIntent(url) : false;
            }
            // Handle mailto links
            else if (url.startsWith("mailto:")) {
                // Copies the to, subject, cc, body and bcc parts of the mailto URL into an
                // ACTION_SEND intent. The URL counts as handled even if no activity context exists
                // or no mail app is found.
                MailTo mailTo = MailTo.parse(url);
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                String toEmail = mailTo.getTo();
                if (toEmail != null)
                    i.putExtra(Intent.EXTRA_EMAIL, new String[]{toEmail});
                String subject = mailTo.getSubject();
                if (subject != null)
                    i.putExtra(Intent.EXTRA_SUBJECT, subject);
                String cc = mailTo.getCc();
                if (cc != null)
                    i.putExtra(Intent.EXTRA_CC, new String[]{cc});
                String body = mailTo.getBody();
                if (body != null)
                    i.putExtra(Intent.EXTRA_TEXT, body);
                String bcc = mailTo.getHeaders().get("bcc");
                if (bcc != null)
                    i.putExtra(Intent.EXTRA_BCC, new String[]{bcc});

                try {
                    if (KonyMain.getActContext() != null) {
                        KonyMain.getActContext().startActivity(i);
                    }
                } catch (ActivityNotFoundException e) {
                    KonyApplication.getKonyLoggerInstance().log(KonyLogger.DEBUG, TAG, "Activity not found to handle " + url);
                }
                return true;
            }
            else if (url.contains("KonyCall")||url.contains("khparams"))
            {
                // Bridge URLs containing KonyCall or khparams go to the UrlHandler when one is
                // set, and to the superclass otherwise.
                if(urlHandler!=null)
                {
                    return getUrlHandler().handleUrl(url);
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
            else if (urlHandler != null) {
                return getUrlHandler().handleUrl(url);
            }
            //URLs starting with http, javascript, inline or file:/// get the default handling
            else if (url.startsWith("http") || url.startsWith("javascript") || url.startsWith("inline")|| url.startsWith("file:///")) {
                return super.shouldOverrideUrlLoading(view, url);
            }
            // Every remaining scheme is offered to an external app.
            return launchExternalIntent(url);
        }

        @Override
		public void doUpdateVisitedHistory (WebView view, String url, boolean isReload) {
			// Navigation state is sent after each history update, which also covers in-page
			// navigations.
			super.doUpdateVisitedHistory(view, url, isReload);
			// Send backward and forward navigation state update event
			if(stateChangeListener != null) {
				 stateChangeListener.onStateChanged(StateKeys.CAN_GO_FORWARD, canGoForward());
				 stateChangeListener.onStateChanged(StateKeys.CAN_GO_BACK, canGoBack());
			}
		}
    }

    private PageLoadListener pageLoadListener;

    private boolean isTelLinksEnabled() {
        return telLinksEnabled;
    }

    private boolean isShowProgressOnLoad() {
        return showProgressOnLoad;
    }

    private UrlHandler getUrlHandler() {
        return urlHandler;
    }

    private Context getAppContext() {
        return appContext;
    }

}
