/*
 * Fixes the code at 4006 for a ReportWriteView; a click dismisses the dialog and then sends it.
 */
package listeners;

import com.raltalin.news.tab.ui.views.ReportWriteView;

/**
 * Retry on the upload fail dialog: 4006 sends the report again.
 */
public final class RetryClickListener extends NoticeOkListener {
    public RetryClickListener(ReportWriteView view) {
        super(view, 4006);
    }
}
