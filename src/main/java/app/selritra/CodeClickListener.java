/*
 * Dialog button listener that dismisses its dialog and then posts a fixed integer code to a
 * BaseActivity, whose onHandlerMessage receives the code later through the message queue.
 */
package app.selritra;

import android.content.DialogInterface;

public final class CodeClickListener implements DialogInterface.OnClickListener {
    public final BaseActivity activity;
    public final int code;

    public CodeClickListener(BaseActivity activity, int code) {
        this.activity = activity;
        this.code = code;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.activity.postMessage(this.code);
    }
}
