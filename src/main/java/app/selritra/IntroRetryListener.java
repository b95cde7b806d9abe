/*
 * Dialog button listener that dismisses its dialog and then has the IntroPage open its exit dialog
 * through showExitDialog.
 */
package app.selritra;

import android.content.DialogInterface;

import com.raltalin.news.tab.ui.pages.IntroPage;

public final class IntroRetryListener implements DialogInterface.OnClickListener {
    public final IntroPage page;

    public IntroRetryListener(IntroPage page) {
        this.page = page;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.page.showExitDialog();
    }
}
