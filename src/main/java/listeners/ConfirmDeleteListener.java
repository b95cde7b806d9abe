/*
 * Fixes the code at 4001, so a click dismisses the dialog and then sends that code through the
 * view.
 */
package listeners;

import com.raltalin.news.tab.ui.views.ReportMyView;

/**
 * OK on the delete confirm: 4001 deletes the checked reports.
 */
public final class ConfirmDeleteListener extends NoticeOkListener {
    public ConfirmDeleteListener(ReportMyView view) {
        super(view, 4001);
    }
}
