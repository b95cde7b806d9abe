/*
 * Covers the current push path. A token from FirebaseInstanceId registers the device at
 * LocalServer, and messages become notifications whose tap opens the article in MainPage. The
 * settings dialog unregisters and re-registers the device, and the message fields decide what is
 * shown. notifications lists what the shadowed NotificationManager holds, and text reads a
 * notification's EXTRA_TEXT.
 */
package com.raltalin.news.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.raltalin.news.tab.ui.pages.MainPage;

import java.util.List;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends Host {
    private static List<Notification> notifications() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications();
    }

    private static String text(Notification n) {
        // String.valueOf turns a missing text into "null", so a comparison fails plainly instead
        // of throwing.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void aNewTokenRegistersTheDevice() throws Exception {
        steps("server examples/data", "token tok-1", "wait 300");
        // Each value in devices is one registered device's fields, and the only one holds the new
        // token.
        assertEquals("tok-1", LocalServer.devices.values().iterator().next().get("device_token"));
    }

    @Test
    public void aMessageBecomesANotificationWhoseTapOpensTheArticle() throws Exception {
        steps("token tok-1", "start MainPage", "wait 1500", "push {\"mt\":\"Vote count\",\"news_id\":\"N7\"}");
        assertEquals("Vote count", text(notifications().get(0)));
        steps("tap", "click permission_button", "wait 2500");
        assertTrue(top() instanceof MainPage);
        // The article URL is built from news_id N7 with the PUSH link source, the same form that
        // MainPageTest expects.
        assertEquals("https://www.portal.example/news/endPage.do?news_id=N7&plink=PUSH&cooper=NEWSAPP", webView().getUrl());
    }

    @Test
    public void theSettingsDialogSwitchesPushAndMobileData() throws Exception {
        steps("server examples/data", "token tok-1", "start MainPage", "link http://native_setting/", "click ckb_push", "wait 300");
        // Unchecking push removes the device, and its last request is UnregistDevice.
        assertTrue(LocalServer.devices.isEmpty());
        assertTrue(LocalServer.requests.toString(), LocalServer.requests.get(LocalServer.requests.size() - 1).contains("UnregistDevice"));
        step("push {\"mt\":\"dropped\",\"news_id\":\"N8\"}");
        // With push off, an arriving message posts nothing.
        assertTrue(notifications().isEmpty());
        step("click ckb_3glte");
        assertTrue(dialogText(), dialogText().contains("ckb_3glte [selected]"));
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).getBoolean("DATANETWORK", false));
        steps("click ckb_push", "wait 300");
        assertEquals(1, LocalServer.devices.size());
    }

    @Test
    public void messageParsing() throws Exception {
        steps("token tok-1", "push {\"mt\":\"Flash\"}");
        // A message with mt but no news_id puts PUSH_MSG_FLASH into the tap intent as its id.
        assertEquals("PUSH_MSG_FLASH", shadowOf(notifications().get(0).contentIntent).getSavedIntent().getStringExtra("PUSH_MSG_NEWSID"));
        steps("push {\"news_id\":\"N9\"}", "push {\"mt\":\"\",\"news_id\":\"N9\"}");
        // A missing or empty mt drops the message, so only the first notification remains.
        assertEquals(1, notifications().size());
        step("push-notification From the notification payload");
        assertEquals("From the notification payload", text(notifications().get(notifications().size() - 1)));
    }
}
