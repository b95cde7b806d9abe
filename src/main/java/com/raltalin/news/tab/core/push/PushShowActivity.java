package com.raltalin.news.tab.core.push;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;

import com.raltalin.news.tab.R;
import com.raltalin.news.tab.ui.pages.IntroPage;

import androidx.core.app.NotificationCompat;

import app.rating.PushHelper;

import logging.Logger;

import screen.ScreenStateReceiver;

public class PushShowActivity extends Activity implements ScreenListener {
    public String pushMessage;
    public String newsId;

    public ScreenStateReceiver screenReceiver = null;

    /**
     * Posts the push message as a notification once the background step finishes.
     */
    public final class NotificationTask extends AsyncTask<Integer, Integer, Bitmap> {
        public Context context;
        public String message;
        public String newsId;

        @Override // android.os.AsyncTask
        public Bitmap doInBackground(Integer... numArr) {
            if (isCancelled()) {
                Logger.debug("-- isCancelled!! ");
                return null;
            }
            return null;
        }

        /**
         * A non-null bitmap selects the picture style. Otherwise the big-text style is used.
         */
        @Override // android.os.AsyncTask
        public void onPostExecute(Bitmap bitmap) {
            Logger.debug(">> onPostExecute() ");
            Logger.debug("bitmap = [%s] ", bitmap);
            NotificationManager notificationManager = (NotificationManager) this.context.getSystemService("notification");
            // Tapping the notification opens IntroPage with the same extras onCreate reads.
            Intent intent = new Intent(this.context, IntroPage.class);
            intent.putExtra("PUSH_MSG_MESSAGE", this.message);
            intent.putExtra("PUSH_MSG_NEWSID", this.newsId);
            intent.setFlags(536870912);
            PendingIntent activity = PendingIntent.getActivity(this.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context, PushHelper.notificationChannel(this.context));
            builder.setSmallIcon(R.drawable.icon);
            if (bitmap != null) {
                NotificationCompat.BigPictureStyle pictureStyle = new NotificationCompat.BigPictureStyle();
                pictureStyle.bigPicture(bitmap);
                pictureStyle.setSummaryText(this.message);
                builder.setStyle(pictureStyle);
                builder.setAutoCancel(true);
                builder.setContentText(this.message);
                builder.setContentTitle(this.context.getText(R.string.app_name));
                NotificationManager notificationManager2 = (NotificationManager) this.context.getSystemService("notification");
                builder.setContentIntent(activity);
                // Both branches post under one fixed id, so a new notification replaces any still
                // shown.
                notificationManager2.notify(101373637, builder.build());
                return;
            }
            // The outer activity is used here, and the caller also stores it in context.
            Context permissionActivity = PushShowActivity.this;
            PendingIntent activity2 = PendingIntent.getActivity(permissionActivity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            NotificationCompat.Builder builder2 = new NotificationCompat.Builder(permissionActivity, PushHelper.notificationChannel(permissionActivity));
            builder2.setSmallIcon(R.drawable.icon);
            NotificationCompat.BigTextStyle textStyle = new NotificationCompat.BigTextStyle();
            textStyle.bigText(this.message);
            builder2.setAutoCancel(true);
            builder2.setContentText(this.message);
            builder2.setContentTitle(permissionActivity.getText(R.string.app_name));
            // Priority is set only in the text branch.
            builder2.setPriority(NotificationCompat.PRIORITY_HIGH);
            builder2.setStyle(textStyle);
            builder2.setContentIntent(activity2);
            ((NotificationManager) permissionActivity.getSystemService("notification")).notify(101373637, builder2.build());
        }
    }

    @Override // android.app.Activity
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intent intent = getIntent();
        // Missing extra counts as true, so vibration happens only when IS_PUSH_MSG is explicitly
        // false.
        if (intent != null && !intent.getBooleanExtra("IS_PUSH_MSG", true)) {
            ((Vibrator) getSystemService("vibrator")).vibrate(500);
        }
        IntentFilter intentFilter = new IntentFilter("android.intent.action.SCREEN_ON");
        intentFilter.addAction("android.intent.action.SCREEN_OFF");
        // Static listener is set before registration so screen broadcasts reach this instance.
        // onDestroy clears it.
        ScreenStateReceiver.listener = this;
        this.screenReceiver = new ScreenStateReceiver();
        registerReceiver(this.screenReceiver, intentFilter);
        // Read without the null check above, so a null intent fails here.
        this.pushMessage = intent.getStringExtra("PUSH_MSG_MESSAGE");
        this.newsId = intent.getStringExtra("PUSH_MSG_NEWSID");
        // These window flags stay set while the dialog is shown and are cleared by either button.
        getWindow().addFlags(2621440);
        AlertDialog.Builder icon = new AlertDialog.Builder(this).setTitle(R.string.app_name).setMessage(this.pushMessage).setPositiveButton(getResources().getString(R.string.str_ok), new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialogInterface, int i) {
                // Positive button opens IntroPage with the message and news id.
                PushShowActivity mainActivity = PushShowActivity.this;
                Intent intent2 = new Intent(mainActivity, IntroPage.class);
                intent2.putExtra("PUSH_MSG_MESSAGE", mainActivity.pushMessage);
                intent2.putExtra("PUSH_MSG_NEWSID", mainActivity.newsId);
                mainActivity.startActivity(intent2);
                mainActivity.getWindow().clearFlags(2621440);
                dialogInterface.dismiss();
            }
        }).setNegativeButton(getResources().getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialogInterface, int i) {
                // Negative button defers the message to a notification instead of opening it.
                PushShowActivity mainActivity = PushShowActivity.this;
                mainActivity.getWindow().clearFlags(2621440);
                String str = mainActivity.pushMessage;
                String str2 = mainActivity.newsId;
                NotificationTask notificationTask = mainActivity.new NotificationTask();
                notificationTask.context = mainActivity;
                notificationTask.message = str;
                notificationTask.newsId = str2;
                notificationTask.execute(new Integer[0]);
                dialogInterface.dismiss();
            }
        });
        icon.setIcon(R.drawable.icon);
        AlertDialog show = icon.show();
        // Any dismissal, by button or otherwise, finishes the activity.
        show.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override // android.content.DialogInterface.OnDismissListener
            public void onDismiss(DialogInterface dialogInterface) {
                PushShowActivity.this.finish();
            }
        });
    }

    @Override
    public void onScreenOn() {
        Logger.debug(">> onScreenOn()");
    }

    @Override
    public void onScreenOff() {
        Logger.debug(">> onScreenOff()");
    }

    @Override // android.app.Activity
    public final void onDestroy() {
        // Static listener is cleared before unregistering so the receiver cannot call back into a
        // destroyed activity.
        ScreenStateReceiver.listener = null;
        if (this.screenReceiver != null) {
            unregisterReceiver(this.screenReceiver);
        }
        this.screenReceiver = null;
        super.onDestroy();
    }
}
