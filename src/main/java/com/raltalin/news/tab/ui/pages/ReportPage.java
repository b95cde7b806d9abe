/*
 * Shows the report screen as a dialog-sized window with three tabs: a write form, the user's own
 * report list and an information view. Tab clicks and a report picked from the list all go through
 * hideAllTabs before one view is shown. Picking a report reopens the write tab filled with that
 * report. Files chosen or captured in other activities come back through onActivityResult. That
 * method resolves a path and a size for the URI and hands the file to the write view as an image
 * or video attachment.
 */
package com.raltalin.news.tab.ui.pages;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.selritra.BaseActivity;
import app.crypto.MessagingUtils;
import app.rating.AppSupport;

import com.raltalin.news.tab.R;
import com.raltalin.news.tab.core.DataType;
import com.raltalin.news.tab.core.interfaces.IOnStartActivityCallback;
import com.raltalin.news.tab.ui.views.ReportInfoView;
import com.raltalin.news.tab.ui.views.ReportMyView;
import com.raltalin.news.tab.ui.views.ReportWriteView;

import logging.Logger;

import java.io.File;
import java.util.HashMap;

public class ReportPage
extends BaseActivity
implements View.OnClickListener, ReportMyView.MyListSelectedListener, IOnStartActivityCallback
{
  /**
   * Tab headers. Each tab switch below marks exactly one of them selected, matching the view it
   * shows.
   */
  public LinearLayout writeTabMenu            = null;
  public LinearLayout myListTabMenu            = null;
  public LinearLayout infoTabMenu            = null;
  public RelativeLayout closeButton            = null;
  public ReportWriteView writeView            = null;
  public ReportMyView myListView                = null;
  public ReportInfoView infoView                = null;
  
  /**
   * Read in onCreate and reused by onConfigurationChanged to turn the 870 dp and 700 dp limits
   * into pixels.
   */
  public float density = 1.0f;
  
  @Override
  public final void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
 
    requestWindowFeature(Window.FEATURE_NO_TITLE);
 
    overridePendingTransition(R.anim.start_enter, R.anim.start_exit);

    // Dims the activity underneath and clears the window background, so only the sized panel is
    // drawn over it.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    
    final View decorView = getWindow().getDecorView();
    decorView.setBackgroundColor(Color.TRANSPARENT);
    
    setContentView(R.layout.page_report_new);
    
    // Touches outside the panel do not finish the page.
    this.setFinishOnTouchOutside(false);
    
    density = getResources().getDisplayMetrics().density;
    int screenWidth = getResources().getDisplayMetrics().widthPixels;
    int screenHeight = getResources().getDisplayMetrics().heightPixels;
    int dialogWidth = screenWidth;
    int dialogHeight = screenHeight;
    // In portrait the height is capped at 870 dp, and a screen no taller than that cap gets 90% of
    // its height; landscape always gets 90%. At density 2 a 1080x2000 portrait screen has a 1740
    // px cap, so the height is 1740. In landscape, 2000x1080, the height is 1080*90/100 = 972.
    if(screenHeight > screenWidth) {
      int maxDialogHeight = (int)(870*density);
      if(screenHeight > maxDialogHeight) {
        dialogHeight = maxDialogHeight;
      }
      else {
        dialogHeight = screenHeight*90/100;
      }
    }
    else {
      dialogHeight = screenHeight*90/100;
    }
    
    Window w = getWindow();
    // The width is the full screen width up to 700 dp. At density 2 a 1080 px screen stays 1080
    // and a 1600 px screen is cut to 1400.
    int maxDialogWidth = (int)(700*density);
    if(screenWidth > maxDialogWidth) {
      dialogWidth = maxDialogWidth;
    }
    w.setLayout(dialogWidth, dialogHeight);
    
    Logger.debug("===start Sample Herald Hybrid App............................ReportActivity");
    
    
    writeTabMenu            = (LinearLayout) findViewById(R.id.report_tap_menu1);
    myListTabMenu            = (LinearLayout) findViewById(R.id.report_tap_menu2);
    infoTabMenu                = (LinearLayout) findViewById(R.id.report_tap_menu3);
    LinearLayout contents = (LinearLayout) findViewById(R.id.REPORT_PAGE_LL_CONTENTS);
    closeButton             = (RelativeLayout) findViewById(R.id.report_top_right);
    writeView                 = (ReportWriteView) findViewById(R.id.reportCommitTabScreen);
    myListView                  = (ReportMyView) findViewById(R.id.reportMylistTabScreen);
    infoView                   = (ReportInfoView) findViewById(R.id.reportInformationTabScreen);
    
    // The write and list views get the same 700 dp-capped width as the window, truncated to int.
    float pageWidth = getResources().getDisplayMetrics().widthPixels;
    float maxPageWidth = 700*density;
    if(pageWidth > maxPageWidth) {
      pageWidth = maxPageWidth;
    }
    writeView.setPageWidth((int) pageWidth);
    myListView.setPageWidth((int) pageWidth);
    
    // Picking an entry in the list calls back into onReportSelected.
    myListView.setOnMyListSelectedListener(this);
    
    closeButton.setOnClickListener(this);
    writeTabMenu.setOnClickListener(this);
    myListTabMenu.setOnClickListener(this);
    infoTabMenu.setOnClickListener(this);
    
    // The page starts on the write tab with an empty form. hideAllTabs must run first so the other
    // two views are gone.
    hideAllTabs();
    
    writeView.setVisibility(View.VISIBLE);
    // The write view launches pickers through onStartActivityForResult, so their results arrive in
    // this activity's onActivityResult.
    writeView.setOnStartActivityCallback(this);
    writeTabMenu.setSelected(true);
    myListTabMenu.setSelected(false);
    infoTabMenu.setSelected(false);
    
    trackScreen("[A] 제보하기 화면");
    
    writeView.setData(null);
    // Restores the attachments saved by onSaveInstanceState over the fresh form. The
    // "REPORT_DATA" key must match in both places.
    if(null != savedInstanceState) {
      HashMap<String, Object> tempData = (HashMap<String, Object>) savedInstanceState.getSerializable("REPORT_DATA");
      if(null != tempData) {
        writeView.setHashData(tempData);
      }
    }
  }

  /**
   * Hides the keyboard and all three views. Every tab switch calls this before making one view
   * visible.
   */
  public final void hideAllTabs()
  {
    writeView.hideKeyboard();
    writeView.setVisibility(View.GONE);
    myListView.setVisibility(View.GONE);
    infoView.setVisibility(View.GONE);
  }

  @Override
  public void onClick(View view)
  {
    Logger.debug(">> onClick()");
    switch(view.getId())
    {
      case R.id.report_tap_menu1:
        hideAllTabs();
        writeTabMenu.setSelected(true);
        myListTabMenu.setSelected(false);
        infoTabMenu.setSelected(false);
        
        writeView.setVisibility(View.VISIBLE);
        // Switching to the write tab always starts an empty form, dropping any report that was
        // loaded from the list.
        writeView.setData(null);
        break;
        
      case R.id.report_tap_menu2:
        hideAllTabs();
        writeTabMenu.setSelected(false);
        myListTabMenu.setSelected(true);
        infoTabMenu.setSelected(false);
        
        myListView.setVisibility(View.VISIBLE);
        // Asks the list view for its data each time the tab is opened.
        myListView.setData2();
        break;
        
      case R.id.report_tap_menu3:
        hideAllTabs();
        writeTabMenu.setSelected(false);
        myListTabMenu.setSelected(false);
        infoTabMenu.setSelected(true);
        
        infoView.setVisibility(View.VISIBLE);
        break;
        
      // Closing goes through the overridden finish, which plays the end_exit animation.
      case R.id.report_top_right:
        finish();
        break;
    }
  }

  /**
   * Called by the list view when a report is picked. It switches to the write tab and loads that
   * report into the form instead of an empty one.
   */
  @Override
  public final void onReportSelected(DataType.ReportData reportData)
  {
    hideAllTabs();
    writeTabMenu.setSelected(true);
    myListTabMenu.setSelected(false);
    infoTabMenu.setSelected(false);
    
    writeView.setVisibility(View.VISIBLE);
    writeView.setData(reportData);
  }
  
  @Override
  public final boolean onKeyDown(int keyCode, KeyEvent event)
  {
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public final void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    
    // Only the write form's data is saved, not the selected tab, so a recreated page always opens
    // on the write tab.
    outState.putSerializable("REPORT_DATA", writeView.getHashData());
  }
  
  /**
   * Repeats the onCreate window sizing with the new screen metrics but the density captured at
   * creation. A rotation therefore moves between the 870 dp portrait cap and the 90% landscape
   * height.
   */
  @Override
  public final void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
    
    int screenWidth = getResources().getDisplayMetrics().widthPixels;
    int screenHeight = getResources().getDisplayMetrics().heightPixels;
    int dialogWidth = screenWidth;
    int dialogHeight = screenHeight;
    if(screenHeight > screenWidth) {
      int maxDialogHeight = (int)(870*density);
      if(screenHeight > maxDialogHeight) {
        dialogHeight = maxDialogHeight;
      }
      else {
        dialogHeight = screenHeight*90/100;
      }
    }
    else {
      dialogHeight = screenHeight*90/100;
    }
    
    Window w = getWindow();
    int maxDialogWidth = (int)(700*density);
    if(screenWidth > maxDialogWidth) {
      dialogWidth = maxDialogWidth;
    }
    w.setLayout(dialogWidth, dialogHeight);
  }
  
  @Override
  public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // For request 1000, only the first permission name is checked. When it is write-storage, the
    // write view's last action code (lastWhat) is sent again through sendMessageWhat, so the step
    // that asked for the permission runs again.
    if(requestCode == 1000 && permissions.length > 0) {
      String permission = permissions[0];
      if(null != permission && permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        if(null != writeView) {
          writeView.sendMessageWhat(writeView.lastWhat);
        }
      }
    }
  }
  
  @Override
  public final void onStartActivityForResult(Intent intent, int requestCode)
  {
    // Views with no activity of their own start pickers through this, and the result comes back to
    // onActivityResult below.
    startActivityForResult(intent, requestCode);
  }

  /**
   * overridePendingTransition is called right after super.finish() so end_exit replaces the
   * default exit transition.
   */
  @Override
  public final void finish()
  {
    super.finish();
    overridePendingTransition(0, R.anim.end_exit);
  }

  @Override
  public final void onDestroy()
  {
    // This cleanup runs before super.onDestroy, while the window and its decor view still exist.
    ReportWriteView view = writeView;
    if(null != view && null != view.retainedObject) {
      view.retainedObject = null;
    }
    MessagingUtils.releaseViewTree(getWindow().getDecorView());
    System.gc();
    super.onDestroy();
  }
  
  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    try {
      super.onActivityResult(requestCode, resultCode, data);
      // Results other than RESULT_OK are ignored with no notice.
      if (resultCode == Activity.RESULT_OK) {
        Uri uri = null;
  
        String filePath = "";
        String mediaCode = "V";
  
        // Samsung and LG: the path comes from the camera output or straight from the media store
        if (Build.BRAND.equals("samsung") || Build.BRAND.equals("lge")) {
          // A null intent is treated as a camera capture, and the write view supplies the URI and
          // path it prepared for it. Otherwise the picked URI is looked up in the media store's
          // DATA column.
          if (data == null) {
            uri = writeView.getCameraImageUri();
            filePath = writeView.getCameraImagePath();
          } else {
            uri = data.getData();
            Cursor cursor = managedQuery(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            filePath = cursor.getString(column_index);
          }
  
          // Request codes 2 and 3 are images ("I") and 4 and 5 are videos ("V"). Any other code
          // gives an empty media code, and the other-brands switch below uses the same mapping.
          if (requestCode == 2 || requestCode == 3) {
            mediaCode = "I";
          } else if (requestCode == 4 || requestCode == 5) {
            mediaCode = "V";
          } else {
            mediaCode = "";
          }
        } else {
          // Other brands resolve the path through getPathFromUri. Codes 2 and 4 accept a missing
          // intent and then query with a null URI, while 3 and 5 read the intent directly.
          switch (requestCode) {
            case 2:
              if (data != null && data.getData() != null) {
                uri = data.getData();
              }
  
              filePath = getPathFromUri(uri);
              mediaCode = "I";
              break;
            case 3:
              uri = data.getData();
              filePath = getPathFromUri(uri);
              mediaCode = "I";
              break;
            case 4:
              if (data != null && data.getData() != null) {
                uri = data.getData();
              }
  
              filePath = getPathFromUri(uri);
              mediaCode = "V";
              break;
            case 5:
              uri = data.getData();
              filePath = getPathFromUri(uri);
              mediaCode = "V";
              break;
            default:
              mediaCode = "";
              break;
          }
        }
  
        // When the path gives no size, the URI's OpenableColumns.SIZE is read instead. A size that
        // is still zero after that is reported as an empty file.
        long attachedFileSize = AppSupport.getFileSize(filePath);
        if(attachedFileSize == 0) {
          Cursor cursor = managedQuery(uri, null, null, null, null);
          int sizeIndex = cursor.getColumnIndexOrThrow(OpenableColumns.SIZE);
          cursor.moveToFirst();
          String logString = cursor.getString(sizeIndex);
          attachedFileSize = Long.parseLong(logString);
        }
        if(attachedFileSize == 0) {
          writeView.showNoticeDialog(R.string.pop_msg_addfile_sizezero, 4001);
        }
        else if(attachedFileSize >= 300*1024*1024) {
          writeView.showNoticeDialog(R.string.pop_msg_addfile_sizeover, 4001);
        }
        else {
          writeView.addAttachment(uri, filePath, mediaCode);
        }
      }
    } catch (Exception e) {
      // Any failure above, such as a missing cursor or column, ends in the same size-zero notice
      // as an empty file.
      Logger.error(e);
      writeView.showNoticeDialog(R.string.pop_msg_addfile_sizezero, 4001);
    }
  }
  
  /**
   * Returns the DATA column of the first row for the URI. When the query gives no row, it returns
   * a directory path instead: the app's own DCIM/Camera on Android 10 and later, the public
   * DCIM/Camera from Lollipop, or SAMPLE_HERALD under external storage before that. An exception
   * is printed and the method returns whatever was set, which is empty if nothing was.
   */
  public final String getPathFromUri(Uri uri) {
    Cursor cursor = null;
    String ret = "";
    try {
      cursor = getContentResolver().query(uri, null, null, null, null);
      if(null == cursor || !cursor.moveToFirst()) {
        // cursor가 null거나 moveToFirst()으로 제일 처음로 이동할 수 없으면
        int sdk = Build.VERSION.SDK_INT;
        if(sdk >= Build.VERSION_CODES.LOLLIPOP) {
          if(sdk >= Build.VERSION_CODES.Q) {
            // Q(API level 29) 이상
            File file = getExternalFilesDir(Environment.DIRECTORY_DCIM);
            ret = file + "/Camera";
          }
          else {
            // Lollipop(API level 21) 이상
            File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            ret = file + "/Camera";
          }
        }
        else {
          File file = Environment.getExternalStorageDirectory();
          ret = file + "/SAMPLE_HERALD";
        }
      }
      else {
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        ret = cursor.getString(column_index);
        cursor.close();
      }
    } catch(Exception e) {
      e.printStackTrace();
    } finally {
      // The finally block closes the cursor after an exception as well.
      if(cursor != null) {
        cursor.close();
      }
    }
    return ret;
  }
}
