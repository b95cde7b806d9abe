/*
 * Robolectric scenarios for AbsBrowserPage, driven through Host's step language. One walks the
 * native links that open the schedule and settings screens and the dialog that Back brings up. The
 * other checks that the on-air link hands a stream address to another app, records an analytics
 * hit and lets the file chooser start.
 */
package com.raltalin.news.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.raltalin.news.tab.ui.pages.ScheduleTablePage;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AbsBrowserPageTest extends Host {
    @Test
    public void theOlderScreenLoadsHomeAndFollowsItsOwnRoutes() throws Exception {
        step("start AbsBrowserPage");
        // Starting the page loads its home address into the WebView.
        assertEquals("http://news.example/news/newsMain.do", webView().getUrl());
        // A native link is taken over by the page's WebView client, so it opens ScheduleTablePage
        // on the stack instead of loading.
        step("link http://native_schedule/");
        assertTrue(top() instanceof ScheduleTablePage);
        step("click SCHEDULE_LL_CLOSE");
        step("link http://native_setting/");
        // The settings link shows a dialog whose views include the ckb_push id name.
        assertTrue(dialogText(), dialogText().contains("ckb_push"));
        step("click setting_top_right");
        // With settings closed, Back on the page shows a dialog with the asserted text.
        step("back");
        assertTrue(dialogText(), dialogText().contains("앱을 종료하시겠습니까?"));
    }

    @Test
    public void onAirIsTrackedAndAFileReachesThePage() throws Exception {
        // The local server serves the examples/data folder, so the on-air request gets a reply.
        step("server examples/data");
        step("start AbsBrowserPage");
        step("link http://native_onair/");
        // The on-air lookup finishes while time passes, so the stream intent is recorded before it
        // is checked.
        step("wait 1000");
        assertEquals("https://live.news.example/onair/ch6/playlist.m3u8", external.get(0).getData().toString());
        // The first analytics hit recorded must carry the asserted text.
        assertTrue(GoogleAnalytics.hits.toString(), GoogleAnalytics.hits.get(0).contains("온에어"));
        // the server's reply is kept out of the shared storage
        assertFalse(new File(Environment.getExternalStorageDirectory(), "temp.html").exists());
        // choose calls the chrome client's openFileChooser. The chooser intent the page starts is
        // recorded second in external.
        step("choose");
        assertEquals("android.intent.action.CHOOSER", external.get(1).getAction());
    }
}
