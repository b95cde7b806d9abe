/*
 * Drives MainPage through scripted steps and checks the URL its web view ends on, where its links
 * go, how the back key behaves and the confirm shown before it loads over mobile data. Each test
 * starts MainPage and waits for its first page. It then acts and reads back the web view's URL,
 * the shown dialog's text, the intents handed to other apps or the top screen.
 */
package com.raltalin.news.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.raltalin.news.tab.ui.pages.MainPage;
import com.raltalin.news.tab.ui.pages.ReportPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainPageTest extends Host {
    private String url() throws Exception {
        return webView().getUrl();
    }

    @Test
    public void aPushIdOpensItsArticleAndTheScreenIsRecorded() throws Exception {
        steps("start MainPage PUSH_MSG_NEWSID=N42", "wait 1500");
        // The pushed id N42 goes into the article URL along with the PUSH link source.
        assertEquals("https://www.portal.example/news/endPage.do?news_id=N42&plink=PUSH&cooper=NEWSAPP", url());
        // The screen view is matched in the name {key=value} form that FirebaseAnalytics.events
        // keeps.
        assertTrue(FirebaseAnalytics.events.contains("service_news {screen_view=[A] 메인화면}"));
    }

    @Test
    public void linksFollowTheAppsPolicy() throws Exception {
        steps("start MainPage", "wait 1500", "link tel:0212345678");
        // A tel: link leaves the app and becomes the first intent handed outside.
        assertEquals("tel:0212345678", external.get(0).getData().toString());
        step("link https://www.portal.example/news/list.do");
        assertEquals("https://www.portal.example/news/list.do", url());
        // The native_setting and native_report links load nothing: the first opens the settings
        // dialog, the second opens ReportPage.
        step("link http://native_setting/");
        assertTrue(dialogText(), dialogText().contains("푸시 알림 받기"));
        steps("back", "link http://native_report/");
        assertTrue(top() instanceof ReportPage);
    }

    @Test
    public void backGoesThroughHistoryThenAsksBeforeLeavingHome() throws Exception {
        steps("start MainPage", "wait 1500", "page", "link https://www.portal.example/news/endPage.do?news_id=N1", "page", "back");
        // After two pages, one back returns to the main news page instead of leaving.
        assertEquals("https://www.portal.example/news/newsMain.do", url());
        step("back");
        assertTrue(dialogText(), dialogText().contains("앱을 종료하시겠습니까?"));
        step("click positive");
        assertTrue(stack.isEmpty());
    }

    @Test
    public void theMobileDataGuard() throws Exception {
        steps("network off", "start MainPage", "wait 1500");
        // With no network nothing loads, so the URL stays null.
        assertEquals(null, url());
        assertTrue(dialogText(), dialogText().contains("네트워크가 일시적으로"));
        steps("click positive", "network mobile");
        // the Wi-Fi radio is on but not connected
        ((android.net.wifi.WifiManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.WIFI_SERVICE)).setWifiEnabled(true);
        step("click MAIN_IV_BTN_BACK");
        assertEquals(null, url());
        assertTrue(dialogText(), dialogText().contains("모바일 데이터로"));
        step("click positive");
        assertEquals("https://www.portal.example/news/newsMain.do", url());
        // with mobile data allowed in the settings, no confirm
        RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit().putBoolean("DATANETWORK", true).commit();
        steps("start MainPage PUSH_MSG_NEWSID=N2", "wait 100");
        assertTrue(url(), url().contains("news_id=N2"));
    }
}
