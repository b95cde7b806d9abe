package com.raltalin.news.tab;

import static org.junit.Assert.assertTrue;

import com.raltalin.news.tab.permission.PermissionActivity;
import com.raltalin.news.tab.ui.pages.IntroPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IntroPageTest extends Host {
    @Test
    public void firstRunShowsTheNoticeThenThePushPrompt() throws Exception {
        step("launch");
        assertTrue(top() instanceof PermissionActivity);
        step("click permission_button");
        assertTrue(top() instanceof IntroPage);
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).getBoolean("show_permission_notice", false));
        assertTrue(dialogText(), dialogText().contains("푸시 알림"));
    }
}
