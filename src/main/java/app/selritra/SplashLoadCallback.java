/*
 * Receives the loaded splash configuration for IntroPage. It hides the static cover logo, limits
 * the animation to one loop, and attaches a SplashAnimationListener built from this callback and
 * the config. onStart does nothing.
 */
package app.selritra;

import android.content.Intent;
import android.widget.ImageView;

import com.raltalin.news.tab.R;
import com.raltalin.news.tab.ui.pages.IntroPage;
import com.raltalin.news.tab.ui.pages.SplashAnimationListener;

import app.splash.SplashConfig;

import app.loading.ResultListener;

import java.util.ArrayList;

public final class SplashLoadCallback implements ResultListener<SplashConfig> {
    public final Intent intent;
    public final IntroPage page;

    public SplashLoadCallback(IntroPage page, Intent intent) {
        this.page = page;
        this.intent = intent;
    }

    @Override // app.loading.ResultListener
    public final void onStart() {
    }

    /**
     * splashConfig must be non-null. Visibility 8 is View.GONE, so the cover logo also leaves the
     * layout before the animation is configured.
     */
    @Override // app.loading.ResultListener
    public final void onResult(SplashConfig splashConfig) {
        SplashConfig config = splashConfig;
        ((ImageView) this.page.findViewById(R.id.splash_logo_cover)).setVisibility(8);
        config.loopCount = 1;
        SplashAnimationListener listener = new SplashAnimationListener(this, config);
        // A null list is created here, and an existing list is appended to, so listeners that were
        // already registered are kept.
        if (config.animationListeners == null) {
            config.animationListeners = new ArrayList<>();
        }
        config.animationListeners.add(listener);
    }
}
