/*
 * Shows a pushed message as a dialog over the lock screen. onCreate reads the message and news id
 * from the launching intent, turns the screen on and offers two choices. OK opens IntroPage with
 * both extras. Cancel hands them to NotificationTask, which posts a notification that opens
 * IntroPage later. Either choice dismisses the dialog, and the dismiss listener then finishes the
 * activity. While it lives, the activity is the static screen listener and keeps a receiver
 * registered for screen on and off broadcasts; onDestroy undoes both.
 */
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
import android.view.WindowManager;

import com.raltalin.news.tab.R;
import com.raltalin.news.tab.ui.pages.IntroPage;

import androidx.core.app.NotificationCompat;

import app.rating.PushHelper;

import logging.Logger;

import screen.ScreenStateReceiver;

public class PushShowActivity extends Activity implements ScreenListener {
    /**
     * These extras are read in onCreate and passed on unchanged to IntroPage or to the
     * notification. They are null when the launching intent lacks them.
     */
    public String pushMessage;
    public String newsId;

    /**
     * Kept so that onDestroy can unregister the same instance that onCreate registered.
     */
    public ScreenStateReceiver screenReceiver = null;

    /** Shows the dialog over the lock screen and turns the screen on. */
    private static final int SHOW_FLAGS = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
            | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;

    /**
     * Builds the notification after a background step. Its fields must be set before execute,
     * because onPostExecute reads them on the main thread.
     */
    public final class NotificationTask extends AsyncTask<Integer, Integer, Bitmap> {
        public Context context;
        public String message;
        public String newsId;

        @Override // android.os.AsyncTask
        public Bitmap doInBackground(Integer... params) {
            // Both paths return null, so whenever onPostExecute runs it takes the text-style
            // branch below.
            if (isCancelled()) {
                Logger.debug("-- isCancelled!! ");
                return null;
            }
            return null;
        }

        @Override // android.os.AsyncTask
        public void onPostExecute(Bitmap bitmap) {
            Logger.debug(">> onPostExecute() ");
            Logger.debug("bitmap = [%s] ", bitmap);
            NotificationManager notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent intent = new Intent(this.context, IntroPage.class);
            intent.putExtra("PUSH_MSG_MESSAGE", this.message);
            intent.putExtra("PUSH_MSG_NEWSID", this.newsId);
            // SINGLE_TOP reuses an IntroPage that is already at the top of the task instead of
            // stacking another one.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 0 with FLAG_UPDATE_CURRENT replaces the extras of a matching pending
            // intent, so the notification opens the latest message. FLAG_IMMUTABLE keeps the
            // wrapped intent from being changed by whoever sends it.
            PendingIntent contentIntent = PendingIntent.getActivity(this.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context, PushHelper.notificationChannel(this.context));
            builder.setSmallIcon(R.drawable.icon);
            // In the picture branch the bitmap is shown expanded, with the message as its summary
            // text.
            if (bitmap != null) {
                NotificationCompat.BigPictureStyle pictureStyle = new NotificationCompat.BigPictureStyle();
                pictureStyle.bigPicture(bitmap);
                pictureStyle.setSummaryText(this.message);
                builder.setStyle(pictureStyle);
                builder.setAutoCancel(true);
                builder.setContentText(this.message);
                builder.setContentTitle(this.context.getText(R.string.app_name));
                builder.setContentIntent(contentIntent);
                // Both branches use the same notification id, so a new message replaces the one
                // already showing.
                notificationManager.notify(101373637, builder.build());
                return;
            }
            // The text branch builds from the enclosing activity, which is the same object the
            // Cancel handler stores in context.
            Context outerActivity = PushShowActivity.this;
            PendingIntent textContentIntent = PendingIntent.getActivity(outerActivity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            NotificationCompat.Builder textBuilder = new NotificationCompat.Builder(outerActivity, PushHelper.notificationChannel(outerActivity));
            textBuilder.setSmallIcon(R.drawable.icon);
            NotificationCompat.BigTextStyle textStyle = new NotificationCompat.BigTextStyle();
            textStyle.bigText(this.message);
            textBuilder.setAutoCancel(true);
            textBuilder.setContentText(this.message);
            textBuilder.setContentTitle(outerActivity.getText(R.string.app_name));
            // Unlike the picture branch, this branch raises the priority to high.
            textBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
            textBuilder.setStyle(textStyle);
            textBuilder.setContentIntent(textContentIntent);
            notificationManager.notify(101373637, textBuilder.build());
        }
    }

    @Override // android.app.Activity
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intent intent = getIntent();
        // Vibrates for 500 ms only when the IS_PUSH_MSG extra is present and false; a missing
        // extra defaults to true.
        if (intent != null && !intent.getBooleanExtra("IS_PUSH_MSG", true)) {
            ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);
        }
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // The listener is a static field, so the latest instance created replaces any earlier one
        // until onDestroy clears it.
        ScreenStateReceiver.listener = this;
        this.screenReceiver = new ScreenStateReceiver();
        registerReceiver(this.screenReceiver, intentFilter);
        this.pushMessage = intent.getStringExtra("PUSH_MSG_MESSAGE");
        this.newsId = intent.getStringExtra("PUSH_MSG_NEWSID");
        // These flags are set before the dialog appears so that it shows over the keyguard; each
        // button clears them before leaving.
        getWindow().addFlags(SHOW_FLAGS);
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.app_name).setMessage(this.pushMessage).setPositiveButton(getResources().getString(R.string.str_ok), new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialogInterface, int which) {
                PushShowActivity pushActivity = PushShowActivity.this;
                Intent introIntent = new Intent(pushActivity, IntroPage.class);
                introIntent.putExtra("PUSH_MSG_MESSAGE", pushActivity.pushMessage);
                introIntent.putExtra("PUSH_MSG_NEWSID", pushActivity.newsId);
                // Unlike the notification's intent, this one carries no SINGLE_TOP flag.
                pushActivity.startActivity(introIntent);
                pushActivity.getWindow().clearFlags(SHOW_FLAGS);
                dialogInterface.dismiss();
            }
        }).setNegativeButton(getResources().getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialogInterface, int which) {
                PushShowActivity pushActivity = PushShowActivity.this;
                pushActivity.getWindow().clearFlags(SHOW_FLAGS);
                NotificationTask notificationTask = pushActivity.new NotificationTask();
                notificationTask.context = pushActivity;
                notificationTask.message = pushActivity.pushMessage;
                notificationTask.newsId = pushActivity.newsId;
                // Runs on AsyncTask's executor with no parameters. The task keeps the activity as
                // its context even after the activity has finished.
                notificationTask.execute(new Integer[0]);
                dialogInterface.dismiss();
            }
        });
        builder.setIcon(R.drawable.icon);
        AlertDialog dialog = builder.show();
        // Attached after show. Closing the dialog by either button, or by cancelling it, ends up
        // here and finishes the activity.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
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
        // Cleared before unregistering so that the static field stops referring to this destroyed
        // activity.
        ScreenStateReceiver.listener = null;
        if (this.screenReceiver != null) {
            unregisterReceiver(this.screenReceiver);
        }
        this.screenReceiver = null;
        super.onDestroy();
    }
}
