/*
 * Opens a system file picker for a WebView upload and passes the picked Uri to the waiting
 * ValueCallback. uploadFile starts the chooser from the Fragment or Activity and stores the
 * callback. The host must forward its activity result to onResult, which answers the callback once
 * and then clears it.
 */
package com.raltalin.news.tab.ui.webkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import androidx.fragment.app.Fragment;
import android.webkit.ValueCallback;

public class CommonChromeClientFileChooser {

	/**
	 * onResult matches this request code to tell the picker's result apart from other activity
	 * results.
	 */
	private final static int FILECHOOSER_RESULT_CODE = 128;
	Context mContext = null;
	Fragment mFragment = null;
	ValueCallback<Uri> mUploadMsg = null;

	public CommonChromeClientFileChooser(Context context) {
		mContext = context;
	}

	public CommonChromeClientFileChooser(Fragment fragment) {
		mFragment = fragment;
	}

	public void finish() {
		mContext = null;
		mFragment = null;
		mUploadMsg = null;
	}

	public void onResult(int requestCode, int resultCode, Intent intent) {
		Uri result = null;
		if (requestCode == FILECHOOSER_RESULT_CODE) {
			if (mUploadMsg != null) {
				// A cancelled pick or a missing intent answers with null, so the page's upload
				// does not stay waiting.
				if (intent != null && resultCode == Activity.RESULT_OK)
					result = intent.getData();

				mUploadMsg.onReceiveValue(result);
				mUploadMsg = null;
			}
		}
	}

	public void uploadFile(ValueCallback msg) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("*/*");

		// The Fragment is used when present; otherwise mContext must be an Activity, or the cast
		// throws ClassCastException.
		if (mFragment != null) {
			mFragment.startActivityForResult(
					Intent.createChooser(intent, "Select File"),
					FILECHOOSER_RESULT_CODE);
		} else if (mContext != null) {
			((Activity) mContext).startActivityForResult(
					Intent.createChooser(intent, "Select File"),
					FILECHOOSER_RESULT_CODE);
		}

		// The callback is stored even when neither a Fragment nor a Context is set, in which case
		// no picker opens.
		mUploadMsg = msg;
	}

	public interface FileChooserListener {
		public void uploadFile(ValueCallback msg);
	}
}
