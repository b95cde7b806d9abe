/*
 * Dialog button listener that posts the constant code 4002 to a BaseActivity and then dismisses
 * the dialog; the activity's onHandlerMessage receives the code later, from its queue.
 */
package app.selritra;

import android.content.DialogInterface;

public final class FixedCode4002Listener implements DialogInterface.OnClickListener {
    public final int code = 4002;
    public final BaseActivity activity;

    public FixedCode4002Listener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.postMessage(this.code);
        dialog.dismiss();
    }
}
