/*
 * Checks that a started KonyMain shows its widget with config.xml's start page loaded.
 */
package com.solvavo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.solvavo.api.ui.KonyCordovaWeb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KonyMainTest {

    @Test
    public void startShowsTheWidgetWithTheStartPage() {
        KonyMain activity = Robolectric.buildActivity(KonyMain.class).setup().get();
        KonyCordovaWeb web = KonyMainLauncher.widgetOf(activity);
        assertEquals("file:///android_asset/www/index.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.isShown());
    }
}
