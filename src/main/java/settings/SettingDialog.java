/*
 * Shows a dialog with two on/off toggles, cellular data use and push, plus the app version. The
 * constructor loads the two boolean fields from AppSettings keys "DATANETWORK" and "PUSH_USE".
 * After that, onClick flips a field, saves it and updates the toggle's selected state. Turning
 * push on fetches a messaging token, saves it and posts a device registration on a one-thread
 * executor, then may ask for notification permission. Turning it off disables auto-init and posts
 * an unregistration with the current token.
 */
package settings;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.raltalin.news.tab.R;
import com.raltalin.news.tab.core.push.firebase.SBSNewsMessagingService;
import com.raltalin.news.tab.ui.pages.MainPage;

import settings.AppSettings;
import util.AppVersion;

import com.google.firebase.iid.InstanceIdResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import logging.Logger;

import app.rating.PushHelper;

public final class SettingDialog extends Dialog
    implements
    View.OnClickListener
{
  /**
   * Kept so onClick can reach AppSettings and cast the context to MainPage. The cast only succeeds
   * if the dialog was built with a MainPage.
   */
  public Context context = null;

  public LinearLayout topRightBar = null;
  public View cellularToggle = null;
  public View pushToggle = null;
  public TextView versionText = null;

  /**
   * These flags mirror the stored preferences. The toggles' selected state is always set from
   * them, so a toggle that is selected means "on".
   */
  public boolean dataNetworkEnabled = false;
  public boolean pushEnabled = false;

  public SettingDialog(Context context)
  {
    super(context);

    this.context = context;

    // Android requires window features to be requested before setContentView, so this call has to
    // come first.
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    setContentView(R.layout.activity_setting);

    /* 다이얼로그 윈도우 배경 투명하게 */
    getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);

    /* 다이얼로그 뒤 화면 어둡게 하기 */
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

    // These lookups only work after setContentView. A missing id would give null and make the
    // setOnClickListener calls below throw.
    topRightBar = (LinearLayout) this.findViewById(R.id.setting_top_right);

    cellularToggle = this.findViewById(R.id.ckb_3glte);
    pushToggle = this.findViewById(R.id.ckb_push);
    versionText = (TextView) this.findViewById(R.id.txt_appversion);

    topRightBar.setOnClickListener(this);
    cellularToggle.setOnClickListener(this);
    pushToggle.setOnClickListener(this);

    // With no context, both flags keep their false defaults and the version text stays unset.
    if (context != null)
    {
      final AppSettings appSettings = AppSettings.getInstance(context);
      dataNetworkEnabled = appSettings.getBoolean("DATANETWORK", false);
      // PUSH_USE defaults to true, so push shows as on when the key has never been saved.
      // DATANETWORK defaults to false.
      pushEnabled = appSettings.getBoolean("PUSH_USE", true);

      versionText.setText(AppVersion.getVersionName(context));
    }

    if (dataNetworkEnabled)
      cellularToggle.setSelected(true);
    else
      cellularToggle.setSelected(false);

    if (pushEnabled)
      pushToggle.setSelected(true);
    else
      pushToggle.setSelected(false);
  }

  @Override
  public void onClick(View view)
  {
    final int viewId = view.getId();

    final Context context = this.context;
    final AppSettings appSettings = AppSettings.getInstance(context);

    switch (viewId)
    {
      case R.id.setting_top_right:
      {
        dismiss();

        break;
      }
      case R.id.ckb_3glte:
      {
        // Flip the flag, save it, then update the view. For example, false becomes true,
        // "DATANETWORK"=true is stored, and the toggle is selected.
        dataNetworkEnabled = !dataNetworkEnabled;

        appSettings.putBoolean("DATANETWORK", dataNetworkEnabled);

        if (dataNetworkEnabled)
          cellularToggle.setSelected(true);
        else
          cellularToggle.setSelected(false);

        break;
      }
      case R.id.ckb_push:
      {
        pushEnabled = !pushEnabled;

        appSettings.putBoolean("PUSH_USE", pushEnabled);

        // Clears the stored "GCM" entry on every push toggle, in either direction.
        AppSettings.remove("GCM");

        if (pushEnabled)
          pushToggle.setSelected(true);
        else
          pushToggle.setSelected(false);

        if (pushEnabled)
        {
          // Sets the PushHelper flag before the token fetch. The callback may clear the flag again
          // if no device id is found.
          if (!PushHelper.isPushEnabled(getContext()))
            PushHelper.setPushEnabled(getContext(), true);

          /*
           *푸쉬 수신을 위해 토큰 받아오기
           */
          final OnCompleteListener<InstanceIdResult> tokenListener = new OnCompleteListener<InstanceIdResult>()
          {
            @Override
            public void onComplete(Task<InstanceIdResult> task)
            {
              final InstanceIdResult result = task.getResult();

              // A null result becomes an empty string, and the check below then skips saving and
              // registration.
              final String instanceId = result == null ? "" : result.getToken();

              Logger.debug("++     examplepush token: %s", instanceId);

              if (!TextUtils.isEmpty(instanceId))
              {
                /*
                 * 푸시 토큰 정보를 저장한다.
                 */
                PushHelper.savePushToken(getContext(), instanceId);

                /*
                 * 사용자 id
                 */
                final String userId = PushHelper.getDeviceId(getContext());

                /*
                 * id 를 받아오지 못한 경우 , 등록시도 중지
                 */
                if (TextUtils.isEmpty(userId))
                {
                  // Registration is abandoned and the flag is cleared, but "PUSH_USE" stays true
                  // and the toggle stays selected.
                  if (PushHelper.isPushEnabled(getContext()))
                    PushHelper.setPushEnabled(getContext(), false);

                  /*
                   * 작업 종료
                   */
                  return;
                }

                // Builds a form-style body, for example
                // udid=<id>&device_token=<token>&os=android&os_version=<release>&device_name=<model>&is_android=1.
                // The values are appended exactly as returned.
                final StringBuilder param = new StringBuilder();

                param.append("udid=");
                param.append(userId);
                param.append("&device_token=");
                param.append(instanceId);
                param.append("&os=android");
                param.append("&os_version=");
                param.append(Build.VERSION.RELEASE);
                param.append("&device_name=");
                param.append(Build.MODEL);
                param.append("&is_android=");
                param.append("1");

                /*
                 * 별도 스레드에서 단말 등록 요청
                 */
                final ExecutorService service = Executors.newFixedThreadPool(1);
                final SBSNewsMessagingService.PostTask postTask = new SBSNewsMessagingService.RegisterDeviceTask();
                // postParam must be set before submit, because the task reads it when it runs on
                // the pool thread.
                postTask.postParam = param.toString();
                service.submit(postTask);
                service.shutdown();
              }
            }
          };

          try
          {
            // Auto-init is turned on before the fetch. Any exception from either call is only
            // logged, and the permission check below still runs.
            SBSNewsMessagingService.MessagingHelper.INSTANCE.setAutoInit(true);
            SBSNewsMessagingService.MessagingHelper.INSTANCE.fetchToken(tokenListener);
          }
          catch (UnsupportedOperationException e)
          {
            Logger.error(e);
          }
          catch (Exception e)
          {
            Logger.error(e);
          }

          /*
           * 알림이 꺼져 있으면 알림 권한 요청
           */
          if (!NotificationManagerCompat.from(context).areNotificationsEnabled())
          {
            // This throws ClassCastException if the dialog's context is not a MainPage.
            final MainPage activity = (MainPage) context;
            // The POST_NOTIFICATIONS runtime permission exists only from API 33. Below that it
            // counts as granted, and at 33 or above PERMISSION_GRANTED counts as granted.
            final boolean permissionGranted = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                || ContextCompat.checkSelfPermission(context, android.Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
            // Passes request code 100 and the computed grant state to PushHelper.
            PushHelper.requestNotificationPermission(activity, 100, permissionGranted);
          }
        }
        else
        {
          // This sets "PREF_GCM_UNREG_FOR_UI" to true. Nothing in this dialog ever sets it back to
          // false.
          appSettings.putBoolean("PREF_GCM_UNREG_FOR_UI", true);

          /*
           * 푸시 등록 정보 저장 플래그 값을 해제한다.
           */
          if (PushHelper.isPushEnabled(getContext()))
            PushHelper.setPushEnabled(getContext(), false);

          // Auto-init is disabled, but the current token is still fetched so it can be sent in the
          // unregistration request.
          SBSNewsMessagingService.MessagingHelper.INSTANCE.setAutoInit(false);
          SBSNewsMessagingService.MessagingHelper.INSTANCE.fetchToken(new OnCompleteListener<InstanceIdResult>()
          {
            @Override
            public void onComplete(Task<InstanceIdResult> task)
            {
              final InstanceIdResult result = task.getResult();

              final String instanceId = result == null ? "" : result.getToken();

              Logger.debug("++     examplepush token: %s", instanceId);

              if (!TextUtils.isEmpty(instanceId))
              {
                // The unregistration body carries only the token, for example
                // device_token=<token>.
                final String param = new StringBuilder().append("device_token=").append(instanceId).toString();

                /*
                 * 별도 스레드에서 단말 등록 해제 요청
                 */
                final ExecutorService service = Executors.newFixedThreadPool(1);
                final SBSNewsMessagingService.PostTask postTask = new SBSNewsMessagingService.UnregisterDeviceTask();
                postTask.postParam = param;
                service.submit(postTask);
                service.shutdown();
              }
            }
          });
        }

        break;
      }
      // Clicks from any other view id are ignored.
      default:
          break;
    }
  }
}
