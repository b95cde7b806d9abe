/*
 * Handles the finished Firebase instance-ID request for IntroPage. The token is saved through
 * PushHelper and, when a device id is known, sent with device details by a RegisterDeviceTask on a
 * one-off background thread. When the device id is empty, push is switched off instead, and an
 * empty token does nothing beyond logging.
 */
package app.selritra;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import app.rating.PushHelper;

import com.raltalin.news.tab.core.push.firebase.SBSNewsMessagingService;
import com.raltalin.news.tab.ui.pages.IntroPage;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import logging.Logger;

import com.google.firebase.iid.InstanceIdResult;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TokenRegistrationCallback implements OnCompleteListener<InstanceIdResult> {
    public final IntroPage page;

    public TokenRegistrationCallback(IntroPage page) {
        this.page = page;
    }

    @Override // com.google.android.gms.tasks.OnCompleteListener
    public final void onComplete(Task<InstanceIdResult> task) {
        // Task.getResult throws when the task failed, so the checks below run only after success;
        // a null result counts as an empty token.
        InstanceIdResult idResult = task.getResult();
        String deviceToken = idResult == null ? "" : idResult.getToken();
        Logger.debug("++     appdev token: %s", deviceToken);
        if (!TextUtils.isEmpty(deviceToken)) {
            Context context = this.page;
            PushHelper.savePushToken(context, deviceToken);
            String aid = PushHelper.getDeviceId(context.getApplicationContext());
            if (TextUtils.isEmpty(aid)) {
                if (PushHelper.isPushEnabled(context)) {
                    PushHelper.setPushEnabled(context, false);
                }
            } else {
                // For example, device id "A1" and token "T9" give
                // "udid=A1&device_token=T9&os=android&os_version=" followed by the release, the
                // model as device_name, and "&is_android=1".
                final String param = "udid=" + aid + "&device_token=" + deviceToken + "&os=android&os_version=" + Build.VERSION.RELEASE + "&device_name=" + Build.MODEL + "&is_android=1";
                ExecutorService executor = Executors.newFixedThreadPool(1);
                final SBSNewsMessagingService.PostTask task2 = new SBSNewsMessagingService.RegisterDeviceTask();
                // postParam must be set before submit, and submit makes this write visible to the
                // worker thread.
                task2.postParam = param;
                executor.submit(task2);
                // shutdown lets the submitted task finish but accepts no new work, so the single
                // thread ends once registration is done.
                executor.shutdown();
            }
        }
    }
}
