/*
 * Dialog button listener that dismisses the dialog and then forwards the same dialog and button
 * index to an IntroPage.DialogClickListener. A null delegate is accepted, and in that case the
 * click only dismisses.
 */
package app.selritra;

import android.content.DialogInterface;

import com.raltalin.news.tab.ui.pages.IntroPage;

public final class IntroChainedClickListener implements DialogInterface.OnClickListener {
    public final DialogInterface.OnClickListener delegate;

    public IntroChainedClickListener(IntroPage.DialogClickListener delegate) {
        this.delegate = delegate;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (this.delegate != null) {
            this.delegate.onClick(dialog, which);
        }
    }
}
