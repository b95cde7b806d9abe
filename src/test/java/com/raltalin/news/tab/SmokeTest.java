package com.raltalin.news.tab;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.raltalin.news.tab.permission.PermissionActivity;
import com.raltalin.news.tab.ui.pages.IntroPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class SmokeTest {
    @Test
    public void introStartsPermissionNotice() {
        IntroPage page = Robolectric.buildActivity(IntroPage.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        Intent next = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), next.getComponent().getClassName());
    }
}
