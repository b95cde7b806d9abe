package com.raltalin.news.tab.ui.views;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.raltalin.news.tab.R;

import analytics.AnalyticsWrapper;

import listeners.NoticeOkListener;
import listeners.PhotoReportClickListener;
import listeners.VideoReportClickListener;

import logging.Logger;

/**
 * This is a extends Linearlayout class
 * has some Utility Methods for UI handling..
 */
public class BaseLinearView extends LinearLayout {
    
	/**
	 * handler that passes its messages to onMessage
	 */
    public final LinearMessageHandler messageHandler = new LinearMessageHandler();
    
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this view,
     * normally the UI thread, so onMessage runs there.
     */
    protected class LinearMessageHandler extends Handler{
    	@Override
    	public final void handleMessage(Message msg) {
    		onMessage(msg);
    	}
    };
    
    /**
     * Holds -1 until sendMessageWhat is first called. After that it is the last code sent, not the
     * last one handled.
     */
    public int lastWhat = -1;

    /**
     * This is message call back method with handler
     * @param msg
     */
    public void onMessage(Message msg) {
    	Logger.debug("handlingMessage _message.what="+msg.what);
    }
    
	/**
	 * Sends a message with the given what and remembers it
	 * @param what
	 */
	public final void sendMessageWhat(final int what){
		// The message is queued, not handled here. On the handler's own thread, lastWhat already
		// holds the new code by the time onMessage runs.
		messageHandler.sendMessage(messageHandler.obtainMessage(what));
		lastWhat = what;
	}
    
	/**
	 * This Method shows the report Dialog with photo and video buttons
	 * @param msg
	 * @param eventPhoto
	 * @param eventVideo
	 */
    public final void showReportDialog(final int msg,final int eventPhoto,final int eventVideo){
    	
    	// msg is a string resource id, not text. The dialog needs a context that can show windows.
    	AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
    	dialog.setTitle(R.string.pop_title_report);
    	dialog.setIcon(R.drawable.icon_alert);
    	dialog.setMessage(msg);
    	
    	// Photo is the positive button and video the negative one. Each listener gets this view
    	// and its own event code.
    	dialog.setPositiveButton(R.string.popup_btn_photo, new PhotoReportClickListener(this,eventPhoto));
    	dialog.setNegativeButton(R.string.popup_btn_video, new VideoReportClickListener(this,eventVideo));
    	dialog.setCancelable(true);
    	dialog.show();
    }
    
    /**
	 * This Method shows the notice Dialog
	 * @param msg
	 * @param eventOk
	 */
    public final void showNoticeDialog(final int msg,final int eventOk){
    	AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
		dialog.setIcon(R.drawable.icon_alert);
		dialog.setTitle(R.string.pop_title_notice);
		dialog.setMessage(msg);
		dialog.setPositiveButton(R.string.str_ok,new NoticeOkListener(this,eventOk));
		dialog.setCancelable(true);
		dialog.show();
    }
    
	/**
	 * Constructor
	 * @param context
	 */
	public BaseLinearView(final Context context) {
		super(context);
		// reportTracker is final, so every constructor must assign it.
		reportTracker = new AnalyticsWrapper(context);
	}
	
	public BaseLinearView(final Context context, final AttributeSet attributeSet) {
		super(context, attributeSet);
		reportTracker = new AnalyticsWrapper(context);
	}

	public BaseLinearView(final Context context, final AttributeSet attributeSet, final int defStyle) {
		super(context, attributeSet, defStyle);
		reportTracker = new AnalyticsWrapper(context);
	}

	public final AnalyticsWrapper reportTracker;

	
	/**
	 * Scroll Width
	 * @param width
	 */
	public void setPageWidth(int width) {
		
	}
	
}
