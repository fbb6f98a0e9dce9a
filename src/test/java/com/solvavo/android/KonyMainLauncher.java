/*
 * A Robolectric test that starts KonyMain and prints the browser widget's type, its last loaded
 * URL and whether it is visible. Its widgetOf lookup is shared by the other tests.
 */
package com.solvavo.android;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import com.solvavo.api.ui.KonyCordovaWeb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: launches KonyMain and prints what it shows. */
@RunWith(RobolectricTestRunner.class)
public class KonyMainLauncher {

    /** The browser widget that a started KonyMain shows. */
    public static KonyCordovaWeb widgetOf(KonyMain activity) {
        // android.R.id.content holds the FrameLayout set in onCreate. Its first child is the
        // widget's container.
        ViewGroup content = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The widget is the container's first child.
        return (KonyCordovaWeb) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    @Test
    public void launch() {
        KonyMain activity = Robolectric.buildActivity(KonyMain.class).setup().get();
        KonyCordovaWeb web = widgetOf(activity);
        System.out.println("KonyMain shows: " + web.getKonyWidgetType());
        System.out.println("URL loaded: " + shadowOf(web).getLastLoadedUrl());
        System.out.println("Visible: " + (web.isShown() && web.getVisibility() == View.VISIBLE));
    }
}
