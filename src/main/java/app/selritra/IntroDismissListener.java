/*
 * Closes the IntroPage when the dialog is dismissed. It uses finishAfterTransition from API 21, so
 * any exit transition plays first, and it calls plain finish on older versions, which lack that
 * method.
 */
package app.selritra;

import android.content.DialogInterface;
import android.os.Build;

import com.raltalin.news.tab.ui.pages.IntroPage;

public final class IntroDismissListener implements DialogInterface.OnDismissListener {
    public final IntroPage page;

    public IntroDismissListener(IntroPage page) {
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
