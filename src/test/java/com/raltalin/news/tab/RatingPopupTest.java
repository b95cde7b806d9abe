/*
 * Checks when MainPage's rating popup may show. Each of the three choices is kept in config as a
 * PREF_RATING_* string with the app version and, for two of them, a yyyyMMdd day. The popup stays
 * hidden until that choice lapses. popupShows calls showRatingPopup through the page's script and
 * reports whether the rating dialog came up.
 */
package com.raltalin.news.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RatingPopupTest extends Host {
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("config", 0);
    }

    private static String daysAgo(int days) {
        // 86400000 ms is one day, and the long literal keeps the product from overflowing int: 31
        // days is 2,678,400,000 ms, above the int limit.
        return new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - days * 86400000L));
    }

    private boolean popupShows() throws Exception {
        step("js showRatingPopup");
        return dialogText().contains("평가해 주세요");
    }

    @Test
    public void rateNowStoresTheChoiceAndOpensTheStore() throws Exception {
        step("start MainPage");
        assertTrue(popupShows());
        step("click negative");
        assertEquals("market://details?id=com.raltalin.news.tab", external.get(0).getData().toString());
        assertTrue(prefs().getString("PREF_RATING_EVALUATION", "").startsWith("PREF_RATING_EVALUATION/1.0.0/"));
        assertFalse(popupShows());
    }

    @Test
    public void eachChoiceHoldsForItsPeriod() throws Exception {
        step("start MainPage");
        prefs().edit().putString("PREF_RATING_EVALUATION", "PREF_RATING_EVALUATION/1.0.0/" + daysAgo(30)).commit();
        // A rating 30 days old still hides the popup. At 31 days the popup shows and the stored
        // choice is removed.
        assertFalse(popupShows());
        prefs().edit().putString("PREF_RATING_EVALUATION", "PREF_RATING_EVALUATION/1.0.0/" + daysAgo(31)).commit();
        assertTrue(popupShows());
        assertFalse(prefs().contains("PREF_RATING_EVALUATION"));
        step("click neutral");
        assertFalse(popupShows());
        prefs().edit().putString("PREF_RATING_NOT_NOW", "PREF_RATING_NOT_NOW/1.0.0/" + daysAgo(11)).commit();
        assertTrue(popupShows());
        step("click positive");
        assertFalse(popupShows());
        // PREF_RATING_NOT_ALWAYS holds only a version, and a version other than 1.0.0 lets the
        // popup show again.
        prefs().edit().putString("PREF_RATING_NOT_ALWAYS", "PREF_RATING_NOT_ALWAYS/0.9.0").commit();
        assertTrue(popupShows());
    }
}
