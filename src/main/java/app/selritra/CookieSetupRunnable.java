/*
 * Turns on cookie acceptance and sets one cookie for a fixed host. The value is the IntroPage's
 * cookieValue, or the default "_size=normal" when that value is null or empty. The closing sync
 * needs CookieSyncManager.createInstance to have run earlier, because getInstance throws
 * otherwise.
 */
package app.selritra;

import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.raltalin.news.tab.ui.pages.IntroPage;

public final class CookieSetupRunnable implements Runnable {
    public final IntroPage page;

    public CookieSetupRunnable(IntroPage page) {
        this.page = page;
    }

    @Override // java.lang.Runnable
    public final void run() {
        CookieManager cm = CookieManager.getInstance();
        cm.setAcceptCookie(true);
        if (this.page.cookieValue == null || "".equals(this.page.cookieValue)) {
            cm.setCookie("http://w3.newsportal.example", "_size=normal");
        } else {
            cm.setCookie("http://w3.newsportal.example", this.page.cookieValue);
        }
        CookieSyncManager.getInstance().sync();
    }
}
