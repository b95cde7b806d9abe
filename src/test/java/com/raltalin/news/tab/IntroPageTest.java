/*
 * Robolectric tests that drive the app through text steps handed to the inherited step(), then
 * check the top activity, the dialog text, a stored preference, cookies, the device record the
 * local server holds and the version rule. Each test starts from a first run, and the steps must
 * come in the order the screens appear.
 */
package com.raltalin.news.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.CookieManager;

import com.raltalin.news.tab.permission.PermissionActivity;
import com.raltalin.news.tab.ui.pages.IntroPage;
import com.raltalin.news.tab.ui.pages.MainPage;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import util.AppVersion;

@RunWith(RobolectricTestRunner.class)
public class IntroPageTest extends Host {
    @Test
    public void firstRunShowsTheNoticeThenThePushPrompt() throws Exception {
        step("launch");
        assertTrue(top() instanceof PermissionActivity);
        step("click permission_button");
        assertTrue(top() instanceof IntroPage);
        // The default of false makes this fail unless clicking the button stored the flag as true.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).getBoolean("show_permission_notice", false));
        assertTrue(dialogText(), dialogText().contains("푸시 알림"));
    }

    @Test
    public void firstRunReachesTheMainPageWithTheIntroExtras() throws Exception {
        // the example's intro document with no white space between tags and app_version last in root
        File data = Files.createTempDirectory("intro").toFile();
        // Collapses the white space between tags only, so "</a>\n  <b>" becomes "</a><b>" while
        // text inside elements is kept.
        String xml = new String(Files.readAllBytes(Paths.get("examples/data/intro.xml")), "UTF-8").replaceAll(">\\s+<", "><");
        // With the document on one line, an app_version element directly followed by event_menu is
        // swapped, so app_version ends up after it; if they are not adjacent the text is
        // unchanged.
        xml = xml.replaceAll("(<app_version>.*</app_version>)(<event_menu>.*</event_menu>)", "$2$1");
        Files.write(new File(data, "intro.xml").toPath(), xml.getBytes("UTF-8"));
        // a login cookie beside the small text size
        CookieManager.getInstance().setCookie("http://w3.news.example", "SBS_ID=me");
        CookieManager.getInstance().setCookie("http://w3.news.example", "_size=small");
        for (String line : new String[]{"server " + data, "launch", "click permission_button", "click positive",
                "wait 2500", "grant", "wait 2500"}) {
            step(line);
        }
        assertTrue(top() instanceof MainPage);
        assertEquals("Election night", top().getIntent().getStringExtra("menu_title"));
        assertEquals("robolectric", LocalServer.devices.values().iterator().next().get("device_name"));
        // The login cookie was set only for the other host, so this checks it reached this one
        // too.
        assertTrue(CookieManager.getInstance().getCookie("http://w3.newsportal.example"),
                CookieManager.getInstance().getCookie("http://w3.newsportal.example").contains("SBS_ID=me"));
    }

    @Test
    public void updateRuleComparesTheTabletVersionPartByPart() {
        // the installed version is the manifest's 1.0.0
        assertEquals(1, AppVersion.checkUpgrade(RuntimeEnvironment.getApplication(), "2.0.0"));
        // A higher middle part gives 2: installed 1.0.0 against 1.1.0 differs first in the second
        // part.
        assertEquals(2, AppVersion.checkUpgrade(RuntimeEnvironment.getApplication(), "1.1.0"));
        assertEquals(3, AppVersion.checkUpgrade(RuntimeEnvironment.getApplication(), "1.0.1"));
        assertEquals(0, AppVersion.checkUpgrade(RuntimeEnvironment.getApplication(), "1.0.0"));
        assertEquals(0, AppVersion.checkUpgrade(RuntimeEnvironment.getApplication(), "0.9.9"));
        // An equal, lower or unparsable version gives 0.
        assertEquals(0, AppVersion.checkUpgrade(RuntimeEnvironment.getApplication(), "n/a"));
    }

    @Test
    public void aDeniedPermissionEndsTheAppAndItsRationaleNamesIt() throws Exception {
        for (String line : new String[]{"launch", "click permission_button", "click negative", "wait 2500", "deny"}) {
            step(line);
        }
        assertTrue(dialogText(), dialogText().contains("앱을 종료합니다."));
        step("click positive");
        // Confirming the dialog must leave the stack with no activities.
        assertTrue(stack.isEmpty());
        // Marks CALL_PHONE as needing a rationale, so the next launch shows the rationale dialog
        // instead of requesting directly.
        for (String line : new String[]{"rationale android.permission.CALL_PHONE", "launch", "wait 2500"}) {
            step(line);
        }
        assertTrue(dialogText(), dialogText().contains("전화권한이 필요합니다."));
    }
}
