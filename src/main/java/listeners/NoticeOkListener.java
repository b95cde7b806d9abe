/*
 * A dialog click listener that always dismisses first and then hands its fixed code to
 * view.sendMessageWhat. Subclasses only choose the view and the code.
 */
package listeners;

import android.content.DialogInterface;

import com.raltalin.news.tab.ui.views.BaseLinearView;

/**
 * Sends a code chosen by the caller to the view's handler; showNoticeDialog uses it for OK.
 */
public class NoticeOkListener implements DialogInterface.OnClickListener {
    public final BaseLinearView view;
    public final int code;

    public NoticeOkListener(BaseLinearView view, int code) {
        this.view = view;
        this.code = code;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The which argument is ignored, so one instance gives the same code for any button it is
        // set on.
        this.view.sendMessageWhat(this.code);
    }
}
