/*
 * Robolectric tests that pin down how KonyCordovaWeb behaves inside a running KonyMain. They cover
 * loading requests, HTML and POST bodies; layout and settings; JavaScript callbacks and
 * interfaces; routing links to other apps or to a handler; page, Safe Browsing, geolocation, video
 * and touch events; and teardown. Before each test a fresh activity is set up, and its widget is
 * found through KonyMainLauncher.widgetOf. Tests that need a widget without a loaded page build
 * their own with appId 0. A custom WebView shadow captures postUrl, and a recording
 * SafeBrowsingResponse notes which answer each held hit received.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.SafeBrowsingResponse;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.solvavo.android.KonyMain;
import com.solvavo.android.KonyMainLauncher;
import com.solvavo.hybrid.KonyHybridJSInterface;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import kony.bridge.StateKeys;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = KonyCordovaWebTest.ShadowPostingWebView.class)
public class KonyCordovaWebTest {

    /** Robolectric's ShadowWebView records no postUrl: this one does. */
    @Implements(WebView.class)
    public static class ShadowPostingWebView extends ShadowWebView {
        /**
         * The last arguments passed to postUrl, each overwritten by the next call and null until a
         * POST happens.
         */
        String postedUrl;
        byte[] postedData;

        /**
         * Active for this class through its Config, so POST bodies can be checked.
         */
        @Implementation
        protected void postUrl(String url, byte[] data) {
            postedUrl = url;
            postedData = data;
        }
    }

    /**
     * Records each answer as the method name plus its flag, so a test can check that exactly one
     * answer reached each response.
     */
    static class RecordingResponse extends SafeBrowsingResponse {
        final List<String> calls = new ArrayList<String>();

        public void showInterstitial(boolean allowReporting) {
            calls.add("showInterstitial " + allowReporting);
        }

        public void proceed(boolean report) {
            calls.add("proceed " + report);
        }

        public void backToSafety(boolean report) {
            calls.add("backToSafety " + report);
        }
    }

    /**
     * Rebuilt before every test, so no state carries over between tests.
     */
    private ActivityController<KonyMain> controller;
    private KonyMain activity;
    private KonyCordovaWeb web;

    @Before
    public void startKonyMain() {
        // setup() takes the activity through create, start and resume and makes it visible, so the
        // widget exists and can report isShown as true.
        controller = Robolectric.buildActivity(KonyMain.class).setup();
        activity = controller.get();
        web = KonyMainLauncher.widgetOf(activity);
    }

    /**
     * Reads back the WebViewClient that the widget installed on itself.
     */
    private WebViewClient viewClient() {
        return shadowOf(web).getWebViewClient();
    }

    /**
     * The cast expects the widget's chrome client to be its own KonyChromeClient.
     */
    private KonyCordovaWeb.KonyChromeClient chromeClient() {
        return (KonyCordovaWeb.KonyChromeClient) shadowOf(web).getWebChromeClient();
    }

    /**
     * Runs the main-looper tasks due within 20 ms, for the work the widget posts instead of doing
     * inline.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /**
     * The progress bar sits at index 1 of the frame built in onCreate, after the web container.
     */
    private ProgressBar progressIndicator() {
        ViewGroup content = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return (ProgressBar) content.getChildAt(1);
    }

    /**
     * A proxy WebResourceRequest whose every method returns the parsed Uri, so only getUrl gives a
     * usable value.
     */
    private static WebResourceRequest request(String url) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
    }

    /**
     * An event at time 0 with no meta state; the tests vary only its action and position.
     */
    private static MotionEvent touch(int action, float x, float y) {
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    @Test
    public void getLoadsLocalPagesFromAssetsAndExternalOnesWithTheParams() {
        // A fresh widget of its own, so the start page already loaded in the activity's widget
        // does not mix in.
        KonyCordovaWeb w = new KonyCordovaWeb(activity, 0);
        w.setVisibility(View.INVISIBLE);
        w.setRequestUrl("page.html");
        w.loadRequest();
        assertEquals("file:///android_asset/www/page.html", shadowOf(w).getLastLoadedUrl());
        assertEquals(View.VISIBLE, w.getVisibility());

        // An absolute file URL is loaded unchanged.
        w.setRequestUrl("file:///sdcard/page.html");
        w.loadRequest();
        assertEquals("file:///sdcard/page.html", shadowOf(w).getLastLoadedUrl());

        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("q", "kony");
        w.setPostParams(params);
        w.setRequestUrl("https://example.com/search");
        w.loadRequest();
        assertEquals("https://example.com/search?q=kony", shadowOf(w).getLastLoadedUrl());
    }

    @Test
    public void loadOnceLoadsOnlyTheFirstTime() {
        KonyCordovaWeb w = new KonyCordovaWeb(activity, 0);
        w.setRequestUrl("one.html");
        w.loadOnce();
        w.setRequestUrl("two.html");
        // The second loadOnce is ignored, so one.html stays loaded even though the request URL
        // changed.
        w.loadOnce();
        assertEquals("file:///android_asset/www/one.html", shadowOf(w).getLastLoadedUrl());
    }

    @Test
    public void postSendsTheParamsAsFormData() {
        KonyCordovaWeb w = new KonyCordovaWeb(activity, 0);
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("k", "v");
        params.put("k2", "v2");
        w.setPostParams(params);
        w.setRequestMethod(KonyCordovaWeb.POST_REQUEST);
        w.setRequestUrl("https://example.com/form");
        // With POST_REQUEST the params go out as a form body through postUrl instead of loadUrl.
        w.loadRequest();
        ShadowPostingWebView shadow = (ShadowPostingWebView) shadowOf(w);
        assertEquals("https://example.com/form", shadow.postedUrl);
        // Hashtable iteration order is unspecified, so the k=v and k2=v2 pairs are split on & and
        // compared as a set.
        assertEquals(new HashSet<String>(Arrays.asList("k=v", "k2=v2")),
                new HashSet<String>(Arrays.asList(new String(shadow.postedData, StandardCharsets.UTF_8).split("&"))));
        // A POST puts nothing through loadUrl.
        assertNull(shadow.getLastLoadedUrl());
    }

    @Test
    public void htmlIsLoadedAsData() {
        // loadHtml posts its load as text/html data, so idle must run before the shadow is read.
        web.loadHtml("<p>page</p>");
        idle();
        ShadowWebView.LoadDataWithBaseURL html = shadowOf(web).getLastLoadDataWithBaseURL();
        assertEquals("<p>page</p>", html.data);
        assertEquals("text/html", html.mimeType);

        // Without a base URL, about:blank loads at once, and the data arrives through loadData
        // only after the looper runs.
        web.loadHtmlData("<b>data</b>", "text/html", "UTF-8", null);
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
        idle();
        assertEquals("<b>data</b>", shadowOf(web).getLastLoadData().data);

        // With a base URL, the data goes through loadDataWithBaseURL with that base.
        web.loadHtmlData("<i>based</i>", "text/html", "UTF-8", "https://example.com/");
        idle();
        assertEquals("https://example.com/", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
        assertEquals("<i>based</i>", shadowOf(web).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void nullHtmlHidesTheWidgetAndLoadsNothing() {
        // A null page makes the widget INVISIBLE and loads no data.
        web.loadHtml(null);
        idle();
        assertEquals(View.INVISIBLE, web.getVisibility());
        assertNull(shadowOf(web).getLastLoadDataWithBaseURL());
    }

    @Test
    public void layoutSetsTheContainersMarginsSizeAndVisibility() {
        KonyCordovaWeb w = new KonyCordovaWeb(activity, 0);
        // Attaching twice still leaves one child in the container.
        w.attachToContainer();
        w.attachToContainer();
        ViewGroup container = (ViewGroup) w.getContainerLayout();
        assertEquals(1, container.getChildCount());

        // Margins go on the container's LinearLayout params, in left, top, right, bottom order.
        w.applyMargins(new int[] {1, 2, 3, 4});
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) container.getLayoutParams();
        assertArrayEquals(new int[] {1, 2, 3, 4},
                new int[] {params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin});
        // Padding goes on the widget itself, in the same order.
        w.applyPadding(new int[] {5, 6, 7, 8});
        assertArrayEquals(new int[] {5, 6, 7, 8},
                new int[] {w.getPaddingLeft(), w.getPaddingTop(), w.getPaddingRight(), w.getPaddingBottom()});

        // A fixed height and width write straight into the container's params.
        w.setFixedHeight(100);
        w.setFixedWidth(50);
        assertEquals(100, params.height);
        assertEquals(50, params.width);
        // A weight sets the width to 0, so LinearLayout sizes the container by the weight of 2.
        w.setLayoutWeight(2f);
        assertEquals(0, params.width);
        assertEquals(2f, params.weight, 0f);
        // The reset restores MATCH_PARENT height on both the container's params and the widget's
        // own params.
        w.resetLayoutSize();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params.height);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, w.getLayoutParams().height);

        // setContainerVisible(false) gives GONE, while setVisibilityState applies the given state
        // to the container and the widget alike.
        w.setContainerVisible(false);
        assertEquals(View.GONE, container.getVisibility());
        w.setVisibilityState(View.INVISIBLE);
        assertEquals(View.INVISIBLE, container.getVisibility());
        assertEquals(View.INVISIBLE, w.getVisibility());

        // Both preferred sizes are expected to be -1 after the reset above.
        assertEquals(-1, w.getPreferredWidth());
        assertEquals(-1, w.getPreferredHeight());
    }

    @Test
    public void settingsReachTheWebView() {
        // Settings arrive in a LuaTable keyed by StateKeys: a Boolean for JavaScript and a String
        // for the user agent.
        LuaTable table = new LuaTable();
        table.setTable(StateKeys.JAVASCRIPT_ENABLED, false);
        table.setTable(StateKeys.USER_AGENT, "KonyAgent");
        web.applySettings(table);
        WebSettings settings = web.getSettings();
        assertFalse(settings.getJavaScriptEnabled());
        assertEquals("KonyAgent", web.getUserAgent());

        // Mode 1 maps to MIXED_CONTENT_NEVER_ALLOW.
        web.setWidgetMixedContentMode(1);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, settings.getMixedContentMode());
        // One call turns on both the built-in controls and zoom support.
        web.setZoomControls(true);
        assertTrue(settings.getBuiltInZoomControls() && settings.supportZoom());
        // Level 0 maps to ZoomDensity.FAR.
        web.setDefaultZoomLevel(0);
        assertEquals(WebSettings.ZoomDensity.FAR, settings.getDefaultZoom());
        web.setUseWideViewPort(true);
        web.setLoadWithOverviewMode(true);
        assertTrue(settings.getUseWideViewPort() && settings.getLoadWithOverviewMode());
        // Enabling the cache gives LOAD_DEFAULT.
        web.setCacheEnabled(true);
        assertEquals(WebSettings.LOAD_DEFAULT, settings.getCacheMode());
        // Turning Safe Browsing off passes straight through to WebSettings.
        web.setSafeBrowsingEnabled(false);
        assertFalse(settings.getSafeBrowsingEnabled());
    }

    @Test
    public void applySettingsIgnoresNilAndNonBooleanValues() {
        String agent = web.getUserAgent();
        LuaTable table = new LuaTable();
        // LuaTable stores nil as a real value, so applySettings must treat it as absent and keep
        // the current agent.
        table.setTable(StateKeys.USER_AGENT, LuaNil.nil);
        web.applySettings(table);
        // A String where a Boolean is expected is ignored, so JavaScript stays enabled.
        table.setTable(StateKeys.JAVASCRIPT_ENABLED, "no");
        web.applySettings(table);
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertEquals(agent, web.getUserAgent());
    }

    @Test
    public void anUnknownMixedContentModeIsLoggedAndIgnored() {
        web.setWidgetMixedContentMode(1);
        // Mode 7 is unknown: the mode 1 setting stays, and an ERROR entry is logged under
        // KonyCordovaWeb.TAG.
        web.setWidgetMixedContentMode(7);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        assertTrue(ShadowLog.getLogsForTag(KonyCordovaWeb.TAG).stream().anyMatch(log -> log.type == Log.ERROR));
    }

    @Test
    public void javascriptResultsReachTheirCallbacks() {
        List<String> results = new ArrayList<String>();
        // Each call takes the next id, starting at 1, and is sent as a javascript: URL. That URL
        // hands eval's result to evalJsInterfaceCallback.setReturnValue along with the id.
        web.evalJavascriptWithCallback("document.title", results::add);
        assertEquals("javascript:window.evalJsInterfaceCallback.setReturnValue(1, eval(\"document.title\"))",
                shadowOf(web).getLastLoadedUrl());
        web.evalJavascriptWithCallback("void 0", results::add);
        // The script is embedded as a JS string, so its inner quotes are escaped, as the third
        // call with id 3 shows.
        web.evalJavascriptWithCallback("document.title + \"!\"", results::add);
        assertEquals("javascript:window.evalJsInterfaceCallback.setReturnValue(3, eval(\"document.title + \\\"!\\\"\"))",
                shadowOf(web).getLastLoadedUrl());

        // Calls the page-side interface directly, as the page would, with the ids given as
        // strings.
        KonyCordovaWeb.EvalJsCallback page = (KonyCordovaWeb.EvalJsCallback) shadowOf(web).getJavascriptInterface("evalJsInterfaceCallback");
        page.setReturnValue("1", "Start");
        // The result string undefined reaches its callback as null.
        page.setReturnValue("2", "undefined");
        page.setReturnValue("3", "Start!");
        assertEquals(Arrays.asList("Start", null, "Start!"), results);
        // Each callback is removed once answered, so nothing stays pending.
        assertTrue(web.pendingJsCallbacks.isEmpty());
    }

    @Test
    public void thePageGetsKonyObjectsAndTheHybridOneForAnApp() {
        assertTrue(shadowOf(web).getJavascriptInterface("kony") instanceof KonyJsInterfaceToWebview);
        assertTrue(shadowOf(web).getJavascriptInterface("voltmx") instanceof KonyJsInterfaceToWebview);
        // Widgets with appId 0 get no androidhybrid object, while the one with appId 7 does.
        assertNull(shadowOf(web).getJavascriptInterface("androidhybrid"));
        KonyCordovaWeb app = new KonyCordovaWeb(activity, 7);
        assertTrue(shadowOf(app).getJavascriptInterface("androidhybrid") instanceof KonyHybridJSInterface);
    }

    @Test
    public void linksForOtherAppsOpenOutside() {
        WebViewClient client = viewClient();
        // about:blank is consumed without starting any activity.
        assertTrue(client.shouldOverrideUrlLoading(web, "about:blank"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Map, video, tel and sms links each start ACTION_VIEW with the exact URL and are
        // consumed.
        for (String url : new String[] {"geo:0,0?q=berlin", "https://example.com/clip.mp4", "tel:123", "sms:123"}) {
            assertTrue(url, client.shouldOverrideUrlLoading(web, url));
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(url, intent.getDataString());
        }
    }

    @Test
    public void telLinksAreLeftAloneWhileDisabled() {
        // With tel links off, shouldOverrideUrlLoading returns false for tel: and no activity
        // starts.
        web.setTelLinksEnabled(false);
        assertFalse(viewClient().shouldOverrideUrlLoading(web, "tel:123"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void mailtoLinksOpenASendIntent() {
        // The mailto fields map onto a send intent: to, cc and bcc become one-element arrays, and
        // subject and body become text extras.
        assertTrue(viewClient().shouldOverrideUrlLoading(web,
                "mailto:to@example.com?subject=Hi&cc=cc@example.com&body=Text&bcc=bcc@example.com"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertArrayEquals(new String[] {"to@example.com"}, intent.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Hi", intent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertArrayEquals(new String[] {"cc@example.com"}, intent.getStringArrayExtra(Intent.EXTRA_CC));
        assertEquals("Text", intent.getStringExtra(Intent.EXTRA_TEXT));
        assertArrayEquals(new String[] {"bcc@example.com"}, intent.getStringArrayExtra(Intent.EXTRA_BCC));

        // With activity checking on, no mail app resolves and starting the intent throws, yet the
        // link must still be reported as handled.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(viewClient().shouldOverrideUrlLoading(web, "mailto:to@example.com"));
    }

    @Test
    public void webLinksGetCordovasHandlingUntilAUrlHandlerIsSet() {
        WebViewClient client = viewClient();
        // Without a handler, KonyCall and plain web links return false and are left to the
        // client's default handling, and handleRequest reports false.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://example.com/KonyCall?x=1"));
        assertFalse(client.shouldOverrideUrlLoading(web, "https://example.com/page"));
        assertFalse(web.handleRequest("https://example.com/page"));

        List<String> handled = new ArrayList<String>();
        // Once a handler is set, it receives every URL in call order, including the app: scheme
        // through handleRequest, and no activity starts.
        web.setUrlHandler(handled::add);
        assertTrue(client.shouldOverrideUrlLoading(web, "https://example.com/KonyCall?x=1"));
        assertTrue(client.shouldOverrideUrlLoading(web, "https://example.com/page"));
        assertTrue(web.handleRequest("app://request"));
        assertEquals(Arrays.asList("https://example.com/KonyCall?x=1", "https://example.com/page", "app://request"), handled);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void pageEventsReachTheProgressIndicatorAndListeners() {
        List<String> loads = new ArrayList<String>();
        web.setPageLoadListener((success, url, error) -> loads.add(success + " " + url + " " + error));
        Map<String, Boolean> states = new HashMap<String, Boolean>();
        // Setting the state listener reports CAN_GO_BACK and CAN_GO_FORWARD at once, both false
        // for a fresh history.
        web.setStateChangeListener(states::put);
        assertEquals(Boolean.FALSE, states.get(StateKeys.CAN_GO_BACK));
        assertEquals(Boolean.FALSE, states.get(StateKeys.CAN_GO_FORWARD));
        List<Integer> progress = new ArrayList<Integer>();
        web.setProgressListener(progress::add);

        WebViewClient client = viewClient();
        // While showProgressOnLoad is on, a page start shows KonyMain's progress indicator.
        client.onPageStarted(web, "https://example.com/", null);
        assertEquals(View.VISIBLE, progressIndicator().getVisibility());
        // Progress percentages pass straight through to the listener.
        chromeClient().onProgressChanged(web, 42);
        assertEquals(Arrays.asList(42), progress);

        // On finish the indicator hides, pageFinishedOnce is set, and the new back state of true
        // is reported.
        shadowOf(web).setCanGoBack(true);
        client.onPageFinished(web, "https://example.com/");
        assertEquals(View.GONE, progressIndicator().getVisibility());
        assertTrue(web.pageFinishedOnce);
        assertEquals(Boolean.TRUE, states.get(StateKeys.CAN_GO_BACK));

        // With showProgressOnLoad off, a page start leaves the indicator hidden.
        web.setShowProgressOnLoad(false);
        client.onPageStarted(web, "https://example.com/missing", null);
        assertEquals(View.GONE, progressIndicator().getVisibility());
        // The load listener gets true, the URL and null on finish, and false, the URL and the
        // description on an error.
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "no host", "https://example.com/missing");
        assertEquals(Arrays.asList("true https://example.com/ null", "false https://example.com/missing no host"), loads);
    }

    @Test
    public void safeBrowsingHitsAreHeldUntilTheAppAnswers() {
        String url = "https://unsafe.example.com/";
        List<String> hits = new ArrayList<String>();
        web.setSafeBrowsingHitListener((hitUrl, threat) -> hits.add(hitUrl + " " + threat));
        // Actions 0, 1 and 2 map to showInterstitial, proceed and backToSafety, each with the
        // report flag given to setSafeBrowsingResponse.
        String[] answers = {"showInterstitial true", "proceed true", "backToSafety true"};
        for (int action = 0; action < answers.length; action++) {
            RecordingResponse first = new RecordingResponse(), second = new RecordingResponse();
            // Two hits for the same URL are both held without an answer.
            viewClient().onSafeBrowsingHit(web, request(url), WebViewClient.SAFE_BROWSING_THREAT_MALWARE, first);
            viewClient().onSafeBrowsingHit(web, request(url), WebViewClient.SAFE_BROWSING_THREAT_MALWARE, second);
            assertTrue(first.calls.isEmpty());
            // One answer settles every held response for the URL exactly once, so the repeated
            // call finds none left.
            web.setSafeBrowsingResponse(url, action, true);
            web.setSafeBrowsingResponse(url, action, true);
            assertEquals(Arrays.asList(answers[action]), first.calls);
            assertEquals(Arrays.asList(answers[action]), second.calls);
        }
        // Two hits per round over three rounds give the listener 6 reports, each made of the URL
        // and the threat type.
        assertEquals(6, hits.size());
        assertEquals(url + " " + WebViewClient.SAFE_BROWSING_THREAT_MALWARE, hits.get(0));
    }

    @Test
    public void safeBrowsingWithoutAListenerShowsTheInterstitial() {
        RecordingResponse response = new RecordingResponse();
        // With no listener the hit is not held: it gets showInterstitial, and the later proceed
        // answer reaches nothing.
        viewClient().onSafeBrowsingHit(web, request("https://unsafe.example.com/"), WebViewClient.SAFE_BROWSING_THREAT_PHISHING, response);
        web.setSafeBrowsingResponse("https://unsafe.example.com/", 1, true);
        assertEquals(Arrays.asList("showInterstitial true"), response.calls);
    }

    @Test
    public void theLocationPromptAnswersWithTheUsersChoice() {
        List<String> answers = new ArrayList<String>();
        String origin = "https://maps.example.com";
        for (int button : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            // Each prompt opens a Location dialog, and the callback records the origin, allow and
            // remember.
            chromeClient().onGeolocationPermissionsShowPrompt(origin, (o, allow, remember) -> answers.add(o + " " + allow + " " + remember));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Location", shadowOf(dialog).getTitle());
            ((CheckBox) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(1)).performClick();
            // Child 1 of the dialog's view is the remember check box, ticked just above. The
            // indices asserted below expect two entries per prompt, with the user's answer second.
            dialog.getButton(button).performClick();
            idle();
        }
        assertEquals(origin + " true true", answers.get(1));
        assertEquals(origin + " false true", answers.get(3));

        chromeClient().onGeolocationPermissionsShowPrompt(origin, (o, allow, remember) -> answers.add(o + " " + allow + " " + remember));
        // Cancelling the dialog denies access without remembering it.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        idle();
        assertEquals(origin + " false false", answers.get(5));

        chromeClient().onGeolocationPermissionsShowPrompt(origin, (o, allow, remember) -> { });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Hiding the prompt dismisses the dialog that is still open.
        chromeClient().onGeolocationPermissionsHidePrompt();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void fullScreenVideoShowsOverKonyMainUntilItStops() {
        // With custom views on, the video goes into a black container added to KonyMain's decor
        // view, above the normal content.
        web.setCustomViewEnabled(true);
        View video = new View(activity);
        List<String> hidden = new ArrayList<String>();
        chromeClient().onShowCustomView(video, () -> hidden.add("hidden"));
        ViewGroup container = (ViewGroup) video.getParent();
        assertSame(activity.getWindow().getDecorView(), container.getParent());
        assertEquals(Color.BLACK, ((ColorDrawable) container.getBackground()).getColor());
        // The loading view offered during video start is an indeterminate ProgressBar.
        assertTrue(((ProgressBar) chromeClient().getVideoLoadingProgressView()).isIndeterminate());

        // Shrinks the container so the update can be seen restoring the screen height from the
        // display metrics.
        container.getLayoutParams().height = 1;
        web.updateCustomVideoViewContainerParams();
        assertEquals(activity.getResources().getDisplayMetrics().heightPixels, container.getLayoutParams().height);

        // Stopping KonyMain ends the video: the hide callback runs once and the container leaves
        // the decor view.
        controller.pause().stop();
        assertEquals(Arrays.asList("hidden"), hidden);
        assertNull(container.getParent());
    }

    @Test
    public void customViewsGetCordovasHandlingWhileDisabled() {
        View video = new View(activity);
        // With custom views off, the video ends up in a view inside the widget's container, and
        // the WebView is set to GONE.
        chromeClient().onShowCustomView(video, () -> { });
        assertSame(web.getContainerLayout(), ((View) video.getParent()).getParent());
        assertEquals(View.GONE, web.getVisibility());
    }

    @Test
    public void aFixedHeightInterceptsVerticalMovesAndReleasesSidewaysOnes() {
        // A fixed height makes the widget intercept vertical drags. From a press at 10,10, a move
        // to 10,60 (dy 50) is intercepted, while 80,20 (dx 70, dy 10) is not.
        web.setFixedHeight(100);
        assertFalse(web.onInterceptTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10)));
        assertTrue(web.onInterceptTouchEvent(touch(MotionEvent.ACTION_MOVE, 10, 60)));
        assertFalse(web.onInterceptTouchEvent(touch(MotionEvent.ACTION_MOVE, 80, 20)));
    }

    @Test
    public void touchInterceptionKeepsToTheTouchSlop() {
        KonyCordovaWeb w = new KonyCordovaWeb(activity, 0);
        w.attachToContainer();
        // Just attached, with no fixed height and no reset, even a 190 px vertical move is not
        // intercepted.
        assertFalse(w.onInterceptTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10)));
        assertFalse(w.onInterceptTouchEvent(touch(MotionEvent.ACTION_MOVE, 10, 200)));

        // After the reset, a vertical move is intercepted only past the touch slop: exactly slop
        // gives false and slop + 1 gives true.
        w.resetLayoutSize();
        int slop = ViewConfiguration.get(activity).getScaledTouchSlop();
        w.onInterceptTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        assertFalse(w.onInterceptTouchEvent(touch(MotionEvent.ACTION_MOVE, 10, 10 + slop)));
        assertTrue(w.onInterceptTouchEvent(touch(MotionEvent.ACTION_MOVE, 10, 11 + slop)));
    }

    @Test
    public void theDatabaseQuotaIsRaisedToTheEstimatedSize() {
        List<Long> quotas = new ArrayList<Long>();
        // With a current quota of 10 and an estimate of 5000, the last quota passed to the updater
        // is the estimate.
        chromeClient().onExceededDatabaseQuota("https://example.com/", "db", 10, 5000, 10, quotas::add);
        assertEquals(Long.valueOf(5000), quotas.get(quotas.size() - 1));
    }

    @Test
    public void destroyWidgetDestroysTheViewAndDropsItsCallbacks() {
        List<String> calls = new ArrayList<String>();
        // Registers both a stop callback and a Safe Browsing listener, so the test can show that
        // destroyWidget drops both.
        activity.setOnActivityStopCallBack(new Function() {
            public Object[] execute(Object[] args) {
                calls.add("stop");
                return null;
            }
        });
        web.setSafeBrowsingHitListener((url, threat) -> calls.add("hit"));
        // Teardown is posted, so idle runs it before the destroy check.
        web.destroyWidget();
        idle();
        assertTrue(shadowOf(web).wasDestroyCalled());

        // A stop and a hit after teardown must reach neither callback, so calls stays empty.
        controller.pause().stop();
        viewClient().onSafeBrowsingHit(web, request("https://unsafe.example.com/"), WebViewClient.SAFE_BROWSING_THREAT_MALWARE, new RecordingResponse());
        assertTrue(calls.isEmpty());
    }
}
