/*
 * Dialog button listener that dismisses the dialog it belongs to and then passes the click on to
 * its delegate field when that field is non-null.
 */
package app.selritra;

import android.content.DialogInterface;

public final class ChainedClickListener implements DialogInterface.OnClickListener {
    public final DialogInterface.OnClickListener delegate = null;

    public ChainedClickListener() {
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (this.delegate != null) {
            this.delegate.onClick(dialog, which);
        }
    }
}
