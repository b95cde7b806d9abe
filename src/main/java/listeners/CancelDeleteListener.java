/*
 * A dialog click listener that dismisses its dialog on any button. onClick is final, so subclasses
 * can change only what they pass to the constructor.
 */
package listeners;

import android.content.DialogInterface;

import com.raltalin.news.tab.ui.views.BaseLinearView;

/**
 * A Cancel button that only closes its dialog.
 */
public class CancelDeleteListener implements DialogInterface.OnClickListener {
    public CancelDeleteListener(BaseLinearView view) {
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
