/*
 * Robolectric scenarios for MainPage's child windows, fullscreen video and downloads. All are
 * driven by Host steps and checked against MainPage's browserViews, pageHistory and views, and
 * against the intents Host records for other apps.
 */
package com.raltalin.news.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.view.View;

import com.raltalin.news.tab.ui.pages.MainPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChildWindowTest extends Host {
    private MainPage main() {
        // top() returns a plain Activity; the cast lets the tests read MainPage's fields.
        return (MainPage) top();
    }

    @Test
    public void windowOpenShowsAChildThatBackWalksThenCloses() throws Exception {
        // The page steps finish loading so the WebViews record history. open makes a child window
        // whose client is asked about the URL, the link inside it adds a page, and the final back
        // returns the child to the first page.
        for (String line : new String[]{"start MainPage", "wait 1500", "page", "open https://www.portal.example/news/a.do", "page",
                "link https://www.portal.example/news/b.do", "page", "back"}) {
            step(line);
        }
        assertEquals(1, main().browserViews.size());
        assertEquals(1, main().pageHistory.size());
        assertEquals("https://www.portal.example/news/a.do", webView().getUrl());
        // A second Back, with no child history left, closes the child window and clears
        // pageHistory.
        step("back");
        assertEquals(0, main().browserViews.size());
        assertEquals(0, main().pageHistory.size());
        step("open https://www.portal.example/news/a.do");
        // close is window.close() called from the child, which removes it at once.
        step("close");
        assertEquals(0, main().browserViews.size());
        // This address goes to another app rather than to a child window, so no child is added and
        // its intent is recorded in external.
        step("open https://premium.news.example/article/7");
        assertEquals(0, main().browserViews.size());
        assertEquals("https://premium.news.example/article/7", external.get(0).getData().toString());
    }

    @Test
    public void fullscreenVideoHidesThePageUntilItEnds() throws Exception {
        step("start MainPage");
        step("video show");
        // While the custom view shows, the WebView is hidden and the fullscreen container is
        // visible; hiding the video reverses both.
        assertEquals(View.GONE, main().webView.getVisibility());
        assertEquals(View.VISIBLE, main().fullscreenContainer.getVisibility());
        step("video hide");
        assertEquals(View.VISIBLE, main().webView.getVisibility());
        assertEquals(View.GONE, main().fullscreenContainer.getVisibility());
    }

    @Test
    public void mediaGoesToAPlayerAndOtherFilesToTheDownloadManager() throws Exception {
        step("start MainPage");
        step("download https://www.portal.example/media/clip.mp4 video/mp4");
        // The mp4 goes to an external player as an intent typed video/mp4 rather than to the
        // DownloadManager.
        assertEquals("video/mp4", external.get(0).getType());
        step("download https://www.portal.example/files/report.pdf?v=2 application/pdf");
        DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        // The pdf, query string included, is queued with the DownloadManager.
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertEquals("https://www.portal.example/files/report.pdf?v=2", shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
        step("downloaded");
        // downloaded broadcasts ACTION_DOWNLOAD_COMPLETE, and the page answers by opening the
        // downloads list.
        assertEquals("android.intent.action.VIEW_DOWNLOADS", external.get(1).getAction());
    }
}
