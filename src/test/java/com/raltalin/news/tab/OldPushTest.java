/*
 * Checks the older push paths: GCM registration and messages, and C2DM registration and messages.
 * LocalServer serves examples/data and records each request. notifications counts what the
 * shadowed NotificationManager has posted. lastRequest reads the newest request the server saw.
 * Flags in the config preferences are committed before a screen starts, because they decide
 * whether a message is shown at all.
 */
package com.raltalin.news.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.raltalin.news.tab.core.push.PushShowActivity;
import com.raltalin.news.tab.ui.pages.IntroPage;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OldPushTest extends Host {
    private static int notifications() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications().size();
    }

    private static String lastRequest() {
        // This gives an empty string when nothing arrived, so a following contains check fails
        // with its message instead of an index error.
        return LocalServer.requests.isEmpty() ? "" : LocalServer.requests.get(LocalServer.requests.size() - 1);
    }

    @Test
    public void aGcmRegistrationReachesTheOlderApiAndIsStored() throws Exception {
        steps("server examples/data", "gcm-registration reg-1", "wait 500");
        // The registration id reaches the server as push_token and is kept in config under GCM.
        assertTrue(lastRequest(), lastRequest().contains("news_push.json?push_token=reg-1&type=01"));
        assertEquals("reg-1", RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).getString("GCM", ""));
    }

    @Test
    public void aGcmMessageShowsInFrontOrAsANotification() throws Exception {
        // Both flags are committed before the first step, so the screen and the push receiver read
        // them.
        RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit().putBoolean("PUSH_USE", true)
                .putBoolean("show_permission_notice", true).commit();
        steps("start AbsBrowserPage", "gcm {\"mt\":\"Results\",\"news_id\":\"N1\"}", "wait 300");
        // While one of the app's screens is open, the message comes up as PushShowActivity rather
        // than a notification.
        assertTrue(top() instanceof PushShowActivity);
        step("click positive");
        assertTrue(top() instanceof IntroPage);
        assertEquals("N1", ((IntroPage) top()).pushNewsId);
        // After leaving, the same kind of message becomes a notification.
        steps("leave", "gcm {\"mt\":\"Later\",\"news_id\":\"N2\"}", "wait 300");
        assertEquals(1, notifications());
        // a message with its text only in the message extra
        com.google.android.gcm.GCMRegistrar.send(RuntimeEnvironment.getApplication(),
                new android.content.Intent(com.google.android.gcm.GCMRegistrar.RECEIVE).putExtra("message", "Text only"));
        step("wait 300");
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Text only", shadowOf(nm).getAllNotifications().get(0).extras.getString(android.app.Notification.EXTRA_TEXT));
    }

    @Test
    public void c2dmRegistersAndNotifies() throws Exception {
        steps("server examples/data", "start AbsBrowserPage", "c2dm-registration c2-1", "wait 500");
        // C2DM registration calls RegistDevice and carries the id as device_token.
        assertTrue(lastRequest(), lastRequest().contains("RegistDevice") && lastRequest().contains("device_token=c2-1"));
        // a tablet without telephony is known by its Wi-Fi address
        assertTrue(lastRequest(), !lastRequest().contains("udid=null"));
        steps("c2dm N9 A message", "wait 100");
        assertEquals(1, notifications());
        // with none of the app's screens open
        steps("leave", "c2dm N10 Another message", "wait 100");
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Another message", shadowOf(nm).getAllNotifications().get(0).extras.getString(android.app.Notification.EXTRA_TEXT));
    }

    @Test
    public void theOlderSettingsDialogTurnsPushOffAtTheOlderApi() throws Exception {
        steps("server examples/data", "gcm-registration reg-1", "wait 300", "start AbsBrowserPage", "link http://native_setting/",
                "click ckb_push", "wait 500");
        // Unchecking push sends push_flag=N for the stored GCM id reg-1.
        assertTrue(lastRequest(), lastRequest().contains("news_push_setting.json?push_token=reg-1&type=01&push_flag=N"));
    }
}
