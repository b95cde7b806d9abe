/*
 * Cancel-button listener for BaseActivity.showConfirmDialog. It posts its code to the activity and
 * then dismisses the dialog; posting only queues the code, so onHandlerMessage never runs inside
 * this click.
 */
package app.selritra;

import android.content.DialogInterface;

public final class CodeNegativeListener implements DialogInterface.OnClickListener {
    public final BaseActivity activity;
    public final int code;

    public CodeNegativeListener(BaseActivity activity, int code) {
        this.activity = activity;
        this.code = code;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.postMessage(this.code);
        dialog.dismiss();
    }
}
