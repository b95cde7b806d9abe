/*
 * Shows a settings dialog with two toggles, one for using mobile data and one for receiving push
 * messages, plus the app's version name. Both toggles are kept in the "config" AppSettings store,
 * and push changes also register or unregister through GcmManager. The constructor sets the
 * content view, then setLayout finds the views, and init then reads the stored flags into the view
 * states, so the three steps must stay in that order. onNetworkCallback can flip the stored push
 * flag again when a mode 4098 call fails.
 */
package com.raltalin.news.tab.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltalin.news.tab.R;
import com.raltalin.news.tab.core.network.NetworkDataListener;
import com.raltalin.news.tab.core.push.GcmManager;

import logging.Logger;
import util.AppVersion;
import settings.AppSettings;

public class SettingDialog extends Dialog implements View.OnClickListener, NetworkDataListener  {    
    
    private LinearLayout   imageViewTopRight = null;
    
    private View checkbox_3glte_use = null;
    private View checkbox_push_use = null;
    
    private TextView textview_version = null;
    
    /**
     * In-memory copies of the DATANETWORK and PUSH_USE flags. init loads them and onClick flips
     * them, and each view's selected state is set to match.
     */
    private boolean     mUseLte = false;
    private boolean     mUsePush = false;
    
    private Context     mContext = null;
    
    public SettingDialog(Context context) {
        super(context);        
        mContext = context;
        // Window features must be requested before setContentView, or Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_setting);
        getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);        
        
        // setLayout has to run first because init calls methods on the views it finds, and a view
        // that is still null would throw.
        setLayout();
        init();
    }    
    
    @Override
    public void onClick(View v) {        
        int id = v.getId();
        // Each tap is written to the store at once; the dialog has no save or cancel step.
        AppSettings sp = AppSettings.getInstance(mContext, "config");
        
        switch(id) {
        case R.id.setting_top_right:            
            dismiss();
            break;
        case R.id.ckb_3glte:
            // Flips the flag and then persists the new value, so a second tap restores the first
            // value both in memory and in the store.
            mUseLte = !mUseLte;
            
            sp.putBoolean("DATANETWORK", mUseLte);
            
            // toggle ckeckbox
            if( mUseLte ) 
                checkbox_3glte_use.setSelected(true);                
            else
                checkbox_3glte_use.setSelected(false);                
            break;
        case R.id.ckb_push:
            mUsePush = !mUsePush;
            
         // preference update
            sp.putBoolean("PUSH_USE", mUsePush);
            sp.getString("GCM", "");
            
            // toggle ckeckbox
            if( mUsePush ) {
                checkbox_push_use.setSelected(true);
            } else {
                checkbox_push_use.setSelected(false);
            }
            
            // Turning push on calls registerGcm with true. Turning it off first stores
            // PREF_GCM_UNREG_FOR_UI as true and then unregisters.
            if (mUsePush) {
                GcmManager.registerGcm(mContext, true);
            } else {
                sp.putBoolean("PREF_GCM_UNREG_FOR_UI", true);
                GcmManager.unReegisterGcm(mContext);
            }

            break;
        }           
    }    
    
    
    private void setLayout(){
        
        imageViewTopRight = (LinearLayout)findViewById(R.id.setting_top_right);

        checkbox_3glte_use = findViewById(R.id.ckb_3glte);

        checkbox_push_use = findViewById(R.id.ckb_push);
        
        textview_version = (TextView)findViewById(R.id.txt_appversion);
    }
    
    private void init(){
        imageViewTopRight.setOnClickListener(this);
        checkbox_3glte_use.setOnClickListener(this);
        checkbox_push_use.setOnClickListener(this);
        
        if( mContext != null ){
            AppSettings sp = AppSettings.getInstance(mContext, "config");            
            mUseLte = sp.getBoolean("DATANETWORK", false);            
            // When a key is absent, mobile data defaults to off and push defaults to on.
            mUsePush = sp.getBoolean("PUSH_USE", true);
            
            textview_version.setText(AppVersion.getVersionName(mContext));
        }
        
        if ( mUseLte )
            checkbox_3glte_use.setSelected(true);
        else
            checkbox_3glte_use.setSelected(false);
        
        if ( mUsePush ) 
            checkbox_push_use.setSelected(true);
        else
            checkbox_push_use.setSelected(false);
    }
    
    @Override
    @Deprecated
    public void onNetworkCallback(int result, int mode, String data) {
        Logger.debug("onNetworkCallback result=[%d], mode=[%d]",result,mode);
        switch (mode) {
        // A nonzero result flips the stored PUSH_USE, but mUsePush and the checkbox are left
        // unchanged. The default here is false while init uses true, so an absent key becomes
        // true. A zero result, and any other mode, is only logged.
        case 4098: {
            Logger.info("response="+data);
            AppSettings sp = AppSettings.getInstance(mContext, "config");
            if (result != 0){
                sp.putBoolean("PUSH_USE", 
                        !sp.getBoolean("PUSH_USE", false)); // GCM 푸시 수신 타입 설정 toggle
                return;
            }
        } break;
        }
    }
}
