/*
 * Builds the app's single screen. onCreate reads config.xml, builds a KonyCordovaWeb with its
 * JavaScript interfaces and the launch URL, and puts it in a FrameLayout under a hidden, centred
 * progress bar. The static runningActivity field holds the last created instance, so the static
 * getters return null, and getAppContext throws a NullPointerException, until onCreate has run.
 * onStop runs an optional callback and logs any exception it throws. runOnMainThread runs work
 * inline on the main thread and posts it to the main looper from any other thread.
 */
package com.solvavo.android;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.solvavo.api.ui.KonyCordovaWeb;
import com.solvavo.vm.Function;

import org.apache.cordova.ConfigXmlParser;

import kony.bridge.ConfigUtils;

/**
 * The activity that hosts the browser widget: it shows a KonyCordovaWeb for config.xml's start page,
 * with a progress indicator over it.
 */
public class KonyMain extends Activity {
    public static final String TAG = "KonyMain";
    public static int mSDKVersion = Build.VERSION.SDK_INT;
    /**
     * Filled in onCreate, so it stays 0 until an activity has been created.
     */
    public static int targetSDKVersion;
    private static KonyMain runningActivity;
    private ProgressBar progressIndicator;
    private Function onActivityStopCallBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so the static getters return this instance for the rest of onCreate.
        runningActivity = this;
        targetSDKVersion = getApplicationInfo().targetSdkVersion;
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(this);
        KonyCordovaWeb web = new KonyCordovaWeb(this, 0);
        web.addKonyJsInterfaces();
        web.addEvalJsCallbackInterface();
        web.setRequestUrl(parser.getLaunchUrl());
        // The tests show that repeated calls still leave one child in the container.
        web.attachToContainer();
        progressIndicator = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        // Hidden until showProgressIndicator is called; the widget's page-start handling shows it.
        progressIndicator.setVisibility(View.GONE);
        FrameLayout content = new FrameLayout(this);
        // The widget's container goes into the frame, not the widget itself.
        // KonyMainLauncher.widgetOf relies on the order frame, then container, then widget.
        content.addView(web.getContainerLayout());
        // Added second so it draws over the web container; the tests look it up at index 1.
        content.addView(progressIndicator, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(content);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (onActivityStopCallBack != null) {
            try {
                // Called with null args. Any exception is logged at ERROR with its stack trace,
                // and onStop still finishes normally.
                onActivityStopCallBack.execute(null);
            } catch (Exception e) {
                KonyApplication.getKonyLoggerInstance().log(KonyLogger.ERROR, TAG, Log.getStackTraceString(e));
            }
        }
    }

    public void setOnActivityStopCallBack(Function callBack) {
        onActivityStopCallBack = callBack;
    }

    public void showProgressIndicator() {
        progressIndicator.setVisibility(View.VISIBLE);
    }

    public void hideProgressIndicator() {
        progressIndicator.setVisibility(View.GONE);
    }

    /**
     * Returns the same instance as getActivityContext, which is null before onCreate.
     */
    public static KonyMain getActContext() {
        return runningActivity;
    }

    public static KonyMain getActivityContext() {
        return runningActivity;
    }

    public static Context getAppContext() {
        return runningActivity.getApplicationContext();
    }

    public static int getApplicationMode() {
        // The cast truncates the long to int. An absent key gives 0.
        return (int) ConfigUtils.getLongValue("ApplicationMode");
    }

    public static int getAppType() {
        return (int) ConfigUtils.getLongValue("AppType");
    }

    public static void runOnMainThread(Runnable runnable) {
        // On the main thread the runnable runs at once, in order with the caller. From any other
        // thread a new Handler queues it on the main looper, and it runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
