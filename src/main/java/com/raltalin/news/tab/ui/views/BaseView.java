package com.raltalin.news.tab.ui.views;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.RelativeLayout;

import com.raltalin.news.tab.R;

import listeners.ConfirmOkListener;

import logging.Logger;

/**
 * This is a extends RelativeLayout class
 * has some Utility Methods for UI handling..
 */
public class BaseView extends RelativeLayout {

    /**
     * Handler that passes its messages to onMessage
     */
    public final MessageHandler messageHandler = new MessageHandler();

    /**
     * Message Handler Class
     */
    protected class MessageHandler extends Handler{
    	/**
    	 * handleMessage is final; subclasses react to messages only by overriding onMessage.
    	 */
    	@Override
    	public final void handleMessage(Message msg) {
    		onMessage(msg);
    	}
    }

    /**
     * This is message call back method with handler
     * @param msg
     */
    public void onMessage(Message msg) {
    	Logger.debug("handlingMessage _message.what=" + msg.what);
    }
    
	/**
	 * This Method implemented Custom confirm Dialog
	 * @param msg
	 */
    public final void showConfirmDialog(final int msg){
    	// msg is a string resource id. The dialog is cancelable, so back dismisses it without
    	// calling ConfirmOkListener.
    	AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
		dialog.setIcon(R.drawable.icon_alert);
		dialog.setTitle(R.string.str_confirm_title);
		dialog.setMessage(msg);
		dialog.setPositiveButton(R.string.str_ok, new ConfirmOkListener(this));
		dialog.setCancelable(true);
		dialog.show();
    }
  
    /**
     * Constructor
     * @param context
     */
	public BaseView(final Context context) {
		super(context);
	}

	/**
	 * Set scroll width
	 *
	 * @param width
	 */
	public void setPageWidth(int width) {
	}

}
