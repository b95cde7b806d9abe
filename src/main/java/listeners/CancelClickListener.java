/*
 * Adds nothing to CancelDeleteListener: a click only dismisses the dialog, whatever the button.
 */
package listeners;

import com.raltalin.news.tab.ui.views.BaseLinearView;

/**
 * Cancel on the upload fail dialog: closes it and sends nothing.
 */
public final class CancelClickListener extends CancelDeleteListener {
    public CancelClickListener(BaseLinearView view) {
        super(view);
    }
}
