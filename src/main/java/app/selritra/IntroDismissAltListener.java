/*
 * Dismiss listener that closes the IntroPage however its dialog was dismissed. On API 21 and later
 * it calls finishAfterTransition, which plays any exit transition first; older versions lack that
 * method, so they call finish.
 */
package app.selritra;

import android.content.DialogInterface;
import android.os.Build;

import com.raltalin.news.tab.ui.pages.IntroPage;

public final class IntroDismissAltListener implements DialogInterface.OnDismissListener {
    public final IntroPage page;

    public IntroDismissAltListener(IntroPage page) {
        this.page = page;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialog) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.page.finishAfterTransition();
        } else {
            this.page.finish();
        }
    }
}
