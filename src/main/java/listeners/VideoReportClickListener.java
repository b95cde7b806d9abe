/*
 * Like the photo listener: the caller's code goes to NoticeOkListener and is sent to the view
 * after the dialog is dismissed.
 */
package listeners;

import com.raltalin.news.tab.ui.views.BaseLinearView;

/**
 * The report dialog's video button: sends its event code to the view.
 */
public final class VideoReportClickListener extends NoticeOkListener {
    public VideoReportClickListener(BaseLinearView view, int code) {
        super(view, code);
    }
}
