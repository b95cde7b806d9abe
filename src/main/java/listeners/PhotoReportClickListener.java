/*
 * Passes the caller's code straight to NoticeOkListener, so a click dismisses the dialog and sends
 * that code to the view.
 */
package listeners;

import com.raltalin.news.tab.ui.views.BaseLinearView;

/**
 * The report dialog's photo button: sends its event code to the view.
 */
public final class PhotoReportClickListener extends NoticeOkListener {
    public PhotoReportClickListener(BaseLinearView view, int code) {
        super(view, code);
    }
}
