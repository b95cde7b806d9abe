/*
 * Base activity for the app's pages: on create it registers itself with ActivityStack, and on
 * destroy it releases its view tree and then either unregisters itself or, for MainPage, finishes
 * every registered page. Integer codes from dialog buttons and other callers go through
 * postMessage into the inner Handler, which calls onHandlerMessage later. It also turns a VIEW
 * intent's link into schemeUrl and logs screen views to analytics.
 */
package app.selritra;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import app.crypto.MessagingUtils;
import com.raltalin.news.tab.core.util.ActivityStack;
import analytics.AnalyticsWrapper;

import com.raltalin.news.tab.R;
import com.raltalin.news.tab.SBSNewsTabletApplication;
import com.raltalin.news.tab.ui.pages.MainPage;

import logging.Logger;

/**
 * Base for pages. Each instance is registered by class name in ActivityStack, and posted
 * integer codes are routed through onHandlerMessage.
 */
public class BaseActivity extends Activity {
    public boolean schemeHandled;
    public boolean isPushLaunch;
    public String schemeUrl;
    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructs the activity.
     */
    public final MessageHandler messageHandler = new MessageHandler();

    public final void parseSchemeUrl(Intent intent) {
        Logger.debug(">> getAppSchemeUrl()");
        Logger.debug("++ intent: [%s]", intent);
        try {
            String action = intent.getAction();
            if (action != null && action.equals(Intent.ACTION_VIEW)) {
                Uri data = intent.getData();
                Logger.debug("++ data: [%s]", data);
                if (data != null) {
                    // Skip the fixed-length scheme prefix of the link
                    String path = data.toString().substring(17);
                    Logger.debug("++ path: [%s]", path);
                    if (!TextUtils.isEmpty(path)) {
                        String url = "http://".concat(path);
                        Logger.debug("++ url: [%s]", url);
                        if (!TextUtils.isEmpty(url)) {
                            this.schemeUrl = url;
                            Logger.debug("++ appSchemeUrl: [%s]", url);
                            return;
                        }
                    }
                }
            }
            this.schemeUrl = "";
        } catch (Exception e) {
            Logger.error(e);
            this.schemeUrl = "";
        }
    }

    public final class MessageHandler extends Handler {
        protected MessageHandler() {
        }

        @Override // android.os.Handler
        public final void handleMessage(Message msg) {
            BaseActivity.this.onHandlerMessage(msg);
        }
    }

    /**
     * Codes other than 1001 are only logged here. The method is public and not final, so
     * subclasses can override it to act on their own codes.
     */
    public void onHandlerMessage(Message _message) {
        Logger.debug("handlingMessage _message.what=" + _message.what);
        if (_message.what == 1001) {
            ActivityStack.getInstance().finishAll();
            moveTaskToBack(true);
            finish();
        }
    }

    /**
     * obtainMessage takes a pooled Message with what set to the code, and sendMessage only queues
     * it, so onHandlerMessage never runs before this method returns.
     */
    public final void postMessage(int _message) {
        this.messageHandler.sendMessage(this.messageHandler.obtainMessage(_message));
    }

    public final void trackScreen(String _name) {
        SBSNewsTabletApplication app = (SBSNewsTabletApplication) getApplication();
        // If the application or its analytics field is null, the screen view is dropped without
        // error. An application of any other class makes the cast above throw.
        AnalyticsWrapper analytics = app == null ? null : app.analytics;
        if (analytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString("screen_view", _name);
            analytics.logEvent("service_news", bundle);
        }
    }

    /**
     * message is a string resource id, and posType and negType are the codes that OK and Cancel
     * post back to this activity. No cancel listener is set, so closing a cancelable dialog with
     * the back key or an outside touch posts no code.
     */
    public final void showConfirmDialog(int message, int posType, int negType, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.str_confirm_title);
        builder.setIcon(R.drawable.icon);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.str_ok, new CodePositiveListener(this, posType));
        builder.setNegativeButton(R.string.str_cancel, new CodeNegativeListener(this, negType));
        builder.setCancelable(cancelable);
        builder.show();
    }

    /**
     * Single-button variant: only OK posts posType, so a cancelable alert that is closed any other
     * way posts nothing.
     */
    public final void showAlertDialog(int message, int posType, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.icon_alert);
        builder.setTitle(R.string.str_confirm_title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.str_ok, new CodeClickListener(this, posType));
        builder.setCancelable(cancelable);
        builder.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info("onCreate name=".concat(getClass().getName()));
        // There is one entry per class name, so a newer instance of a page replaces the older one.
        ActivityStack.getInstance().push(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This runs for every page, MainPage included, before the stack is changed.
        MessagingUtils.releaseViewTree(getWindow().getDecorView());
        String name = getClass().getName();
        // Destroying MainPage finishes every page in the stack instead of removing only itself.
        if (name.equals(MainPage.class.getName())) {
            ActivityStack.getInstance().finishAll();
            return;
        }
        // pop looks the entry up by class name, and the activity it returns is only logged.
        Activity act = ActivityStack.getInstance().pop(getClass().getName());
        Logger.debug("++ act: [%s]", act);
    }
}
