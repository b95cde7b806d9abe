/*
 * Serves as a base Activity for the app's pages, handling the shared lifecycle, message dispatch
 * and popups. Each instance pushes itself onto ActivityStack in onCreate and pops itself in
 * onDestroy, and MainPage instead releases the whole stack. Integer ids are sent through m_Handler
 * to onHandleMessage, which subclasses override. The popup builders wire their buttons so that a
 * tap posts a caller-chosen id to that same path. The only id handled here is ID_EXIT_CONFIRM,
 * which clears the stack and kills the process. A helper also turns a custom-scheme VIEW intent
 * into an http URL stored in sbsnewsSchemeUrl.
 */
package com.raltalin.news.tab.ui.pages;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.raltalin.news.tab.R;
import com.raltalin.news.tab.core.util.ActivityStack;
import app.crypto.MessagingUtils;
import com.raltalin.news.tab.ui.IPopupShower;

import logging.Logger;

public class Page extends Activity implements IPopupShower {

	/**
	 * These are passed as the animtype argument of show and showForResult. They are instance
	 * fields, not static ones.
	 */
	public final int ANIM_NONE = -1;
	public final int ANIM_ZOOM = 0;
	public final int ANIM_FADE = 1;
	public final int ANIM_HYPER = 2;
	public final int ANIM_UPDOWN = 3;
	public final int ANIM_LEFTRIGHT = 4;

	/**
	 * Message ids used by the exit popup. Only ID_EXIT_CONFIRM has a case in onHandleMessage, so a
	 * message with ID_NONE is only logged here.
	 */
	private final int ID_NONE = 0;
	private final int ID_EXIT_CONFIRM = 1001;

	protected GoogleAnalytics m_tracker = null;

	protected boolean m_isTablet = false;
	protected int     m_ScreenWidth = 0;
	protected int     m_ScreenHeight = 0;

	protected boolean mHasNewsId;
	protected String  sbsnewsSchemeUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug("onCreate name=" + this.getClass().getName());

		
		
	    // Paired with onDestroy: every page that is created is pushed here and is later popped by
	    // class name or released along with the whole stack.
	    ActivityStack.getInstance().push(this);
	    
	}
	
	public void show(Class<?> page, Bundle extras) {
		show(page, extras, ANIM_UPDOWN);
	}

	public void show(Class<?> page, Bundle extras, int animtype) {
		// Extras are copied only when non-null; a null bundle simply starts the page with no
		// extras.
		Intent intent = new Intent(this, page);
		if (extras != null)
			intent.putExtras(extras);

		startActivity(intent);
	}

	public void showForResult(Class<?> page, Bundle extras, int requestCode) {
		// Defaults the animation to ANIM_ZOOM. The requestCode comes back in onActivityResult when
		// the started page finishes.
		showForResult(page, extras, requestCode, ANIM_ZOOM);
	}

	protected void showForResult(Class<?> page, Bundle extras, int requestCode, int animtype) {
		Intent intent = new Intent(this, page);

		if (extras != null) {
			intent.putExtras(extras);
		} else {
			Logger.debug("extra is null");
		}
		startActivityForResult(intent, requestCode);
	}

	/**
	 * A no-argument Handler binds to the looper of the thread that constructs it, and an Activity
	 * is constructed on the main thread. So every id sent through sendMessage is handled on the UI
	 * thread.
	 */
	protected final Handler m_Handler = new Handler(){
	    @Override
	    public void handleMessage(Message _message)
	    {
	    	onHandleMessage(_message);
	    }
	};

	@Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the view tree of the decor view before the stack bookkeeping runs.
        MessagingUtils.releaseViewTree(getWindow().getDecorView());

		String clzName = this.getClass().getName();
		// Compares exact class names, so only MainPage itself clears the whole stack. A subclass
		// of MainPage would take the pop branch instead.
		if (clzName.equals(MainPage.class.getName()))
		{
			ActivityStack.getInstance().release();
		}
		else
		{
			// Removes this page's entry by class name; the returned activity is only logged.
			Activity act = ActivityStack.getInstance().pop(clzName);
			Logger.info("++ act: [%s]", act);
		}
    }

	public void sendMessage(int nMessage) {
		// Only queues the message, so onHandleMessage runs later on the handler's thread and never
		// inline in the caller.
		Message msg = m_Handler.obtainMessage(nMessage);
		m_Handler.sendMessage(msg);
	}

	protected void sendMessage(int nMessage, int nDelay) {
		Message msg = m_Handler.obtainMessage(nMessage);
		// The delay is in milliseconds and is passed straight to sendMessageDelayed.
		m_Handler.sendMessageDelayed(msg, nDelay);
	}

	protected void sendMessage(int nMessage, Object obj) {
		Message msg = m_Handler.obtainMessage(nMessage);
		// Carries a payload in msg.obj for the receiving override to read.
		msg.obj = obj;
		m_Handler.sendMessage(msg);
	}

	protected void sendMessage(Message msg) {
		m_Handler.sendMessage(msg);
	}

	/**
	 * Subclasses override this to handle their own ids. The base version logs every id and acts
	 * only on ID_EXIT_CONFIRM.
	 */
	protected void onHandleMessage(Message _message) {
		Logger.info("handlingMessage _message.what=" + _message.what);
		switch (_message.what) {
		case ID_EXIT_CONFIRM:
			// Clears the activity stack, sends the task to the back, and then kills this app's own
			// process, so nothing after killProcess can be relied on to run.
			ActivityStack.getInstance().release();
			moveTaskToBack(true);
			int pid = android.os.Process.myPid();
			android.os.Process.killProcess(pid);
			break;
		}
	}

	protected void createToast(final String strText) {
		// Posting to runOnUiThread lets worker threads call this, because a Toast must be created
		// and shown on the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				Toast toast = Toast.makeText(Page.this, strText, Toast.LENGTH_SHORT);
				toast.show();
			}
		});
	}

	protected void createToast(final String strText, final int nGravity, final int nXOffset, final int nYOffset) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast toast = Toast.makeText(Page.this, strText, Toast.LENGTH_SHORT);
				toast.setGravity(nGravity, nXOffset, nYOffset);
				toast.show();
			}
		});
	}

	protected void showExitPopup() {
		// OK posts ID_EXIT_CONFIRM and Cancel posts ID_NONE. The dialog is cancelable, and a back
		// press sends no message at all.
		showSimpleConfirmPopup(this, R.string.str_confirm_title, R.string.str_exit_message, ID_EXIT_CONFIRM, ID_NONE, true);
	}

	public void showSimplePopup(Context context, String title, String message, final int returnID, boolean cancelable) {
		// The builder always uses this activity, not the context argument. The single OK button
		// dismisses the dialog and then posts returnID.
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setIcon(R.drawable.icon_alert);
		alert.setTitle(title);
		alert.setMessage(message);
		alert.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				sendMessage(returnID);
			}
		});

		alert.setCancelable(cancelable);
		alert.show();
	}

	public void showSimplePopup(Context context, int titleId, int messageId, final int returnID, boolean cancelable) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setIcon(R.drawable.icon_alert);
		alert.setTitle(titleId);
		alert.setMessage(messageId);
		alert.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				sendMessage(returnID);
			}
		});
		alert.setCancelable(cancelable);
		alert.show();
	}

	public void showSimpleConfirmPopup(Context context, String titleString, String messageString, final int idOK,
			final int idCancel, boolean cancelable) {
		// OK dismisses the dialog and then posts idOK, while Cancel posts idCancel and then
		// dismisses. Because posting only queues, the handler runs after the click in either
		// order. No cancel listener is set, so dismissing by back press or an outside tap posts
		// nothing.
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(titleString);
		alert.setIcon(R.drawable.icon_alert);
		alert.setMessage(messageString);
		alert.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				sendMessage(idOK);
			}
		});
		alert.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				sendMessage(idCancel);
				dialog.dismiss();
			}
		});
		alert.setCancelable(cancelable);
		alert.show();
	}

	public void showSimpleConfirmPopup(Context context, int titleId, int messageId, final int idOK, final int idCancel, boolean cancelable) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(titleId);
		alert.setIcon(R.drawable.icon_alert);
		alert.setMessage(messageId);
		alert.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				sendMessage(idOK);
			}
		});
		alert.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				sendMessage(idCancel);
				dialog.dismiss();
			}
		});
		alert.setCancelable(cancelable);
		alert.show();
	}

	public void showConfirmPopup(Context context, String titleString, String messageString, final int idOK, final int idCancel,
			int idOKString, int idCancelString, boolean cancelable) {
		// Works like showSimpleConfirmPopup, but the two button labels are given as string
		// resource ids by the caller.
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(titleString);
		alert.setIcon(R.drawable.icon_alert);
		alert.setMessage(messageString);
		alert.setPositiveButton(idOKString, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				sendMessage(idOK);
			}
		});
		alert.setNegativeButton(idCancelString, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				sendMessage(idCancel);
				dialog.dismiss();
			}
		});
		alert.setCancelable(cancelable);
		alert.show();
	}

	public void showConfirmPopup(Context context, int titleId, int messageId, final int idOK, final int idCancel, 
	        int idOKString, int idCancelString, boolean cancelable) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(titleId);
		alert.setIcon(R.drawable.icon_alert);
		alert.setMessage(messageId);
		alert.setPositiveButton(idOKString, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				sendMessage(idOK);
			}
		});
		
		alert.setNegativeButton(idCancelString, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				sendMessage(idCancel);
				dialog.dismiss();
			}
		});
		alert.setCancelable(cancelable);
		alert.show();
	}

	public void showRetryPopup(Context context, String titleString, String messageString, final int _idOK, final int _idCancel, boolean cancelable) {
		// A Retry button posts _idOK and a Cancel button posts _idCancel. A cancelable dialog that
		// is dismissed by back press posts neither.
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(titleString);
		alert.setIcon(R.drawable.icon_alert);
		alert.setMessage(messageString);
		alert.setPositiveButton(R.string.popup_btn_retry, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				sendMessage(_idOK);
			}
		});
		alert.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				sendMessage(_idCancel);
				dialog.dismiss();
			}
		});
		alert.setCancelable(cancelable);
		alert.show();
	}

	public void showRetryPopup(Context context, int titleId, int messageId, final int _idOK, final int _idCancel, boolean cancelable) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(titleId);
		alert.setIcon(R.drawable.icon_alert);
		alert.setMessage(messageId);
		alert.setPositiveButton(R.string.popup_btn_retry, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				sendMessage(_idOK);
			}
		});
		alert.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				sendMessage(_idCancel);
				dialog.dismiss();
			}
		});
		alert.setCancelable(cancelable);
		alert.show();
	}

	public void showPopup(Context context, String title, String message, final int returnID, int idOKString, boolean cancelable) {
		// A single-button popup whose label comes from the idOKString resource; a tap posts
		// returnID.
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setIcon(R.drawable.icon_alert);
		alert.setTitle(title);
		alert.setMessage(message);
		alert.setPositiveButton(idOKString, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				sendMessage(returnID);
			}
		});
		alert.setCancelable(cancelable);
		alert.show();
	}

	public void showPopup(Context context, int titleId, int messageId, final int returnID, int idOKString, boolean cancelable) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setIcon(R.drawable.icon_alert);
		alert.setTitle(titleId);
		alert.setMessage(messageId);
		alert.setPositiveButton(idOKString, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				sendMessage(returnID);
			}
		});
		alert.setCancelable(cancelable);
		alert.show();
	}

	protected AlertDialog showThreeButtonPopup(int title, int message, int positiveString, int negativeString, int neutralString, final int positiveId,
			final int negativeId, final int neutralId) {
		AlertDialog result = null;
		try {
			AlertDialog.Builder alert = null;

			// On Honeycomb and later the labels are put into swapped slots: the positive slot
			// shows negativeString and the negative slot shows positiveString. Each label still
			// posts its own matching id, so only the button positions change. The value 3 is
			// passed as the builder's theme argument.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				alert = new AlertDialog.Builder(Page.this, 3);
				// for 3.0 or lator
				alert.setPositiveButton(negativeString, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						sendMessage(negativeId);
					}
				});
				alert.setNeutralButton(neutralString, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						sendMessage(neutralId);
					}
				});
				alert.setNegativeButton(positiveString, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						sendMessage(positiveId);
					}
				});
			} else {
				alert = new AlertDialog.Builder(Page.this);
				// for 2.3 or early
				alert.setPositiveButton(positiveString, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						sendMessage(positiveId);
					}
				});
				alert.setNeutralButton(neutralString, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						sendMessage(neutralId);
					}
				});
				alert.setNegativeButton(negativeString, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						sendMessage(negativeId);
					}
				});
			}
			// Uses R.drawable.icon, unlike the icon_alert used by the other popups.
			alert.setIcon(R.drawable.icon);
			alert.setTitle(title);
			alert.setMessage(message);
			alert.setCancelable(true);
			result = alert.show();
		} catch (Exception e) {
			Logger.error(e);
		}

		return result;
	}

	/**
	 * get sbsnewstab url
	 * @param intent
	 */
	protected void getSbsnewsSchemeUrl(Intent intent) {
	    Logger.info(">> getSbsnewsSchemeUrl()");
	    Logger.info("++ intent: [%s]", intent);
	    
		// Only an ACTION_VIEW intent with non-null data sets a URL. Every other path ends with an
		// empty string, including a null intent, whose NullPointerException the catch handles.
		try {
	    	String action = intent.getAction();
	    	if (action != null && action.equals(Intent.ACTION_VIEW)) {
	    		Uri data = intent.getData();
	    		Logger.info("++ data: [%s]", data);

	    		if (data != null) {
		    		String strUri = data.toString();
		    		String path = strUri.substring(PREFIX_SBSNEWS.length());
		    		Logger.info("++ path: [%s]", path);
		    		
		    		if (!TextUtils.isEmpty(path)) {
		    			String url = "http://" + path;
		    			Logger.info("++ url: [%s]", url);
	
		    			if (!TextUtils.isEmpty(url)) {
		    				sbsnewsSchemeUrl = url;
				    		Logger.info("++ sbsnewsSchemeUrl: [%s]", sbsnewsSchemeUrl);
				    		return;
		    			}
		    		}
	    		}
	    	}
	    	
	    	sbsnewsSchemeUrl = "";
		} 
	    catch (Exception e) {
			Logger.error(e);
			sbsnewsSchemeUrl = "";
		}
	}
	
	/// sbsnews 앱스킴
	private static final String PREFIX_SBSNEWS = "sbsnewstab://url=";
}
