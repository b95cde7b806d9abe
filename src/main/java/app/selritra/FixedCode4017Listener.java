/*
 * Dialog button listener bound to a MainPage, which it keeps as a BaseActivity. It dismisses the
 * dialog, then posts the constant code 4017 to that page's onHandlerMessage.
 */
package app.selritra;

import android.content.DialogInterface;

import com.raltalin.news.tab.ui.pages.MainPage;

public final class FixedCode4017Listener implements DialogInterface.OnClickListener {
    public final int code = 4017;
    public final BaseActivity activity;

    public FixedCode4017Listener(MainPage page) {
        this.activity = page;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.activity.postMessage(this.code);
    }
}
