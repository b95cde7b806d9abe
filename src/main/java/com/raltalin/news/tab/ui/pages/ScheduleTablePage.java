/*
 * Shows the program schedule for yesterday, today and tomorrow as three tabs in a dialog-sized
 * window. With a network, onCreate binds the views, builds the three date strings, sizes the panel
 * and posts message 4003. That message starts ScheduleLoadTask, which fills the three lists from a
 * shared cache or the network and then selects today. selectDay and resetTabTextSize share
 * dayMode, so the chosen tab's adapter, highlight and larger text stay in step.
 */
package com.raltalin.news.tab.ui.pages;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ui.adapters.ScheduleAdapter;
import app.selritra.BaseActivity;
import app.crypto.MessagingUtils;

import com.raltalin.news.tab.R;

import logging.Logger;

import util.DisplayUtil;

import com.raltalin.news.tab.core.CustomDate;
import com.raltalin.news.tab.core.DataType;
import com.raltalin.news.tab.core.network.CORE_Network;

import java.util.ArrayList;


import loader.ProgramScheduleLoader;


public class ScheduleTablePage
extends BaseActivity
implements View.OnClickListener
{

  /**
   * Index 0 in the 0–2 day numbering; yesterday is the only day with a named constant.
   */
  public static final int DAY_MODE_YESTERDAY       = 0;

  /**
   * Starts on today (1). selectDay and resetTabTextSize read it with the same 0–2 meaning.
   */
  public int dayMode                               = 1;
  public ListView listView                         = null;

  public RelativeLayout yesterdayTab               = null;
  public RelativeLayout todayTab                   = null;
  public RelativeLayout tomorrowTab                = null;

  public TextView yesterdayText                    = null;
  public TextView todayText                        = null;
  public TextView tomorrowText                     = null;

  public ScheduleAdapter listAdapter               = null;
  /**
   * Filled by ScheduleLoadTask at indexes 0, 1 and 2. They stay null until then, so a tab chosen
   * before loading finishes gets an adapter over null.
   */
  public ArrayList<DataType.Program> yesterdayList      = null;
  public ArrayList<DataType.Program> todayList          = null;
  public ArrayList<DataType.Program> tomorrowList       = null;

  /**
   * Date strings from CustomDate, used both for the tab labels and as the startday/endday query
   * values.
   */
  public String yesterdayDate;
  public String todayDate;
  public String tomorrowDate;

  /**
   * Stays zero until onCreate runs with a network. The 70 dp and 700 dp sizes below depend on it
   * being set.
   */
  public float density                             = 0;

  public RelativeLayout baseLayout = null;
  
  @Override
  public final void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    requestWindowFeature(Window.FEATURE_NO_TITLE);

    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    final View decorView = getWindow().getDecorView();
    decorView.setBackgroundColor(Color.TRANSPARENT);

    setContentView(R.layout.page_schedule_table);
    // Without a network no views are looked up. Message 4002 shows an alert whose result code 4001
    // finishes the page. resetDialogSize stays safe here because it checks baseLayout for null.
    if(CORE_Network.isNetworkEnabled(this)) {
      baseLayout = (RelativeLayout) findViewById(R.id.base);
      listView = (ListView) findViewById(R.id.listView1);

      yesterdayTab = (RelativeLayout) findViewById(R.id.SCHEDULE_RL_YESTERDAY);
      todayTab = (RelativeLayout) findViewById(R.id.SCHEDULE_RL_TODAY);
      tomorrowTab = (RelativeLayout) findViewById(R.id.SCHEDULE_RL_TOMORROW);

      yesterdayText = (TextView) findViewById(R.id.broadcast01);
      todayText = (TextView) findViewById(R.id.broadcast02);
      tomorrowText = (TextView) findViewById(R.id.broadcast03);

      yesterdayTab.setOnClickListener(this);
      todayTab.setOnClickListener(this);
      tomorrowTab.setOnClickListener(this);

      LinearLayout closeButton = (LinearLayout) findViewById(R.id.SCHEDULE_LL_CLOSE);
      closeButton.setOnClickListener(this);

      CustomDate date = new CustomDate();
      yesterdayDate = date.getBeforeDate(1);
      todayDate = date.getNowDate();
      tomorrowDate = date.getAfterDate(1);

      density = getResources().getDisplayMetrics().density;
      Logger.debug("DENSITY=" + density);

      // Today starts enlarged to match dayMode 1, before any list has loaded.
      todayText.setTextSize(24);

      yesterdayText.setText(date.parseDateToOnAirBtn(yesterdayDate));
      todayText.setText(date.parseDateToOnAirBtn(todayDate));
      tomorrowText.setText(date.parseDateToOnAirBtn(tomorrowDate));
      
      trackScreen("[A] 편성표 화면");

      resetDialogSize();
      
      // Loading does not start here directly; message 4003 in onHandlerMessage creates and runs
      // the task 500 ms later.
      messageHandler.sendMessageDelayed(messageHandler.obtainMessage(4003), 500);
    } else {
      postMessage(4002);
    }
  }

  @Override
  public final void onHandlerMessage(Message msg)
  {
    super.onHandlerMessage(msg);
    
    switch(msg.what) {
      case 4003:
        // The dates go in yesterday, today, tomorrow order, and doInBackground relies on that
        // order to choose which list each index fills.
        new ScheduleLoadTask(new String[]{yesterdayDate, todayDate, tomorrowDate}).execute();
        break;
        
      case 4002:
        showAlertDialog(R.string.popup_message_network_not_available_finish, 4001, false);
        break;
  
      case 4001:
        finish();
        break;
    }
  }

  @Override
  public void onClick(View v)
  {
    switch(v.getId()) {

      case R.id.SCHEDULE_RL_YESTERDAY:

        selectDay(0);

        break;

      case R.id.SCHEDULE_RL_TODAY:

        selectDay(1);

        break;

      case R.id.SCHEDULE_RL_TOMORROW:

        selectDay(2);

        break;

      case R.id.SCHEDULE_LL_CLOSE:

        finish();

        break;

    }
  }
  
  @Override
  public final void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
    Logger.debug("onConfigurationChanged");
    resetDialogSize();
  }

  /**
   * Recomputes the panel size from the screen and the layout's current size. A dimension where the
   * screen is smaller than the layout becomes the screen size minus 70 dp; otherwise it becomes
   * 700 dp, height included. At density 2 (margin 140, max 1400), a layout width of 1400 on a 1080
   * px screen gives 940 and reduced tab text. The params are changed in place, so each later call
   * compares against the size the previous call set.
   */
  public final void resetDialogSize() {
    Logger.debug("## resetDialogSize()");
    if(null != baseLayout) {
      int screenWidth = DisplayUtil.getScreenWidth(ScheduleTablePage.this);
      int screenHeight = DisplayUtil.getScreenHeight(ScheduleTablePage.this);
  
      int baseWidth = baseLayout.getLayoutParams().width;
      int baseHeight = baseLayout.getLayoutParams().height;
      int margin = (int) (70 * density);
      int maxWidth = (int) (700 * density);
      boolean tabSmall = false;
      if(screenWidth < baseWidth) {
        baseWidth = screenWidth - margin;
        tabSmall = true;
      }
      else {
        baseWidth = maxWidth;
      }
      if(screenHeight < baseHeight) {
        baseHeight = screenHeight - margin;
      }
      else {
        baseHeight = maxWidth;
      }
  
      baseLayout.getLayoutParams().width = baseWidth;
      baseLayout.getLayoutParams().height = baseHeight;
      baseLayout.setLayoutParams(baseLayout.getLayoutParams());
  
      // Applies the tab text sizes for the current day, using the scaling decided by the width
      // check above.
      resetTabTextSize(dayMode, tabSmall);
    }
  }
  
  public final class ScheduleLoadTask
  extends AsyncTask<Void, Void, Boolean>
  {
    public final String sUrl = "https://archive.broadcaster.example/iphone/getPlanXml.jsp?type=0";
    /**
     * Three date strings: index 0 is yesterday, 1 is today and 2 is tomorrow.
     */
    public final String[] days;
    public final ProgressDialog progressDialog;
    
    public ScheduleLoadTask(String[] days)
    {
      this.days = days;
      // Shown in onPreExecute and dismissed in onPostExecute.
      progressDialog = new ProgressDialog(ScheduleTablePage.this);
    }
    
    @Override
    protected Boolean doInBackground(Void... params)
    {
      Logger.debug(">> doInBackground()");
      try {
        // each day's list is cached, so it is loaded only once
        Object[] cachedValues = MessagingUtils.cachedValues;
        // Index i reads and writes cachedValues[i] of the shared static array, so cached entries
        // are matched by position, not by date string. The array needs at least three slots.
        for(int i = 0; i < days.length; i++) {
          Object cachedValue = cachedValues[i];
          {
            if(null == cachedValue) {
              // With a day string D, the request asks for ...?type=0&startday=D&endday=D, which
              // covers a single day.
              String url = sUrl+"&startday="+days[i]+"&endday="+days[i];
              Logger.debug("# program sUrl = " + url);
              
              // The loader's result programs become this index's list and are also stored in its
              // cache slot.
              ProgramScheduleLoader plaLoader = new ProgramScheduleLoader(url);
              ArrayList<DataType.Program> lists = plaLoader.result.programs;
              if(i == 0) {
                yesterdayList = lists;
              }
              if(i == 1) {
                todayList = lists;
              }
              if(i == 2) {
                tomorrowList = lists;
              }
              
              cachedValues[i] = lists;
            }
            else {
              ArrayList<DataType.Program> lists = (ArrayList<DataType.Program>) cachedValue;
              if(i == 0) {
                yesterdayList = lists;
              }
              if(i == 1) {
                todayList = lists;
              }
              if(i == 2) {
                tomorrowList = lists;
              }
            }
          }
        }
        return true;
      }
      catch (Exception ex) {
        // Any exception, from the loader or from casting a cached value, makes the task report
        // false.
        ex.printStackTrace();
        return false;
      }
    }
    
    @Override
    protected void onPostExecute(Boolean result)
    {
      progressDialog.dismiss();
      Logger.debug(">> onPostExecute() result="+result);
      // On success the page always lands on today, whatever tab was selected before. On failure it
      // shows the network-failure alert with code 0.
      if(result == true) {
        selectDay(1);
      } else {
        showAlertDialog(R.string.popup_message_network_fail, 0, true);
      }
    }
    
    @Override
    protected void onPreExecute()
    {
      Logger.debug(">> onPreExecute Start [UpdataTask]");
      try
      {
        // The user cannot cancel loading. Errors while showing the dialog are only printed, and
        // the task still runs.
        progressDialog.setMessage(getResources().getString(R.string.popup_message_loading_schedule));
        progressDialog.setCancelable(false);
        progressDialog.show();
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }

  /**
   * Gives the tab at index tab size 24 and the other two size 22. With decrease, both shrink to
   * 80%, which gives 19.2 and 17.6. An index outside 0–2 leaves all three at the small size.
   */
  public final void resetTabTextSize(int tab, boolean decrease)
  {
    Logger.debug("## resetTabTextSize() mode=[%d], scaled=[%d]", tab, decrease);
    float bigSize = 24;
    float smallSize = 22;
    if(decrease) {
      bigSize = bigSize * 0.80f;
      smallSize = smallSize * 0.80f;
    }
    else {
      bigSize = bigSize * 1.0f;
      smallSize = smallSize * 1.0f;
    }
    float yesterSize = 0;
    float todaySize = 0;
    float tomorrowSize = 0;
    switch(tab)
    {
    case 0:
      yesterSize = bigSize;
      todaySize = smallSize;
      tomorrowSize = smallSize;
      break;
    case 1:
      yesterSize = smallSize;
      todaySize = bigSize;
      tomorrowSize = smallSize;
      break;
    case 2:
      yesterSize = smallSize;
      todaySize = smallSize;
      tomorrowSize = bigSize;
      break;
    default:
      yesterSize = smallSize;
      todaySize = smallSize;
      tomorrowSize = smallSize;
      break;
    }
    yesterdayText.setTextSize(yesterSize);
    todayText.setTextSize(todaySize);
    tomorrowText.setTextSize(tomorrowSize);
  }

  /**
   * Switches the list to the given day's programs and highlights that day's tab. The adapter is
   * detached first, then a new ScheduleAdapter is built over the matching list; a day outside 0–2
   * builds none, so the list is left empty. Text shrinks when the screen is narrower than 700 dp:
   * at density 2 a 1080 px screen is below 1400, so the sizes become 19.2 and 17.6.
   */
  public final void selectDay(int day)
  {
    dayMode = day;

    listView.setAdapter(null);
    listAdapter = null;

    // The click handler reads the tapped program through listAdapter, so it uses whichever adapter
    // is current at tap time.
    AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DataType.Program item = (DataType.Program) listAdapter.getItem(position);
        String onAir = item.onair;
        if (onAir.equals("Y")) {
          view.getTag();
        }
      }
    };
    boolean decrease = DisplayUtil.getScreenWidth(this) < (int) (700*density);
    
    switch (day) {
      case 0:
        yesterdayTab.setSelected(true);
        todayTab.setSelected(false);
        tomorrowTab.setSelected(false);

        // These sizes are overwritten by resetTabTextSize at the end, which also applies the
        // width-based scaling.
        yesterdayText.setTextSize(24);
        todayText.setTextSize(22);
        tomorrowText.setTextSize(22);

        listAdapter = new ScheduleAdapter(this, yesterdayList);

        break;

      case 1:
        yesterdayTab.setSelected(false);
        todayTab.setSelected(true);
        tomorrowTab.setSelected(false);

        yesterdayText.setTextSize(22);
        todayText.setTextSize(24);
        tomorrowText.setTextSize(22);

        listAdapter = new ScheduleAdapter(this, todayList);

        break;

      case 2:
        yesterdayTab.setSelected(false);
        todayTab.setSelected(false);
        tomorrowTab.setSelected(true);

        yesterdayText.setTextSize(22);
        todayText.setTextSize(22);
        tomorrowText.setTextSize(24);

        listAdapter = new ScheduleAdapter(this, tomorrowList);

        break;
    }

    listView.setAdapter(listAdapter);
    listView.setOnItemClickListener(listener);

    resetTabTextSize(dayMode, decrease);
  }

  @Override
  public final void onRestoreInstanceState(Bundle savedInstanceState)
  {
    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  public final void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
  }

  @Override
  public final void onDestroy()
  {
    final View decorView = getWindow().getDecorView();
    MessagingUtils.releaseViewTree(decorView);
    
    System.gc();

    super.onDestroy();
  }

}
