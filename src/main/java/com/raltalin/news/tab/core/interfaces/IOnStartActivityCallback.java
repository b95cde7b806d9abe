/*
 * Declares one hook that takes an Intent and an int, shaped like startActivityForResult.
 */
package com.raltalin.news.tab.core.interfaces;

import android.content.Intent;

public interface IOnStartActivityCallback {
    void onStartActivityForResult(Intent intent, int i);
}
