/*
 * Dialog button listener that dismisses the dialog and then queues the constant code 4005 for a
 * BaseActivity, whose onHandlerMessage handles it after the click returns.
 */
package app.selritra;

import android.content.DialogInterface;

public final class FixedCode4005Listener implements DialogInterface.OnClickListener {
    public final int code = 4005;
    public final BaseActivity activity;

    public FixedCode4005Listener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.activity.postMessage(this.code);
    }
}
