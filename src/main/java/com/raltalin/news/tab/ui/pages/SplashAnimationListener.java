/*
 * When this entry expires, it removes itself from the splash config's listener list. It then
 * queues message 1, carrying the owner's intent, on the owner page's UI handler 400 ms later,
 * after dropping any message 1 already pending, the same handoff IntroAnimationListener makes.
 */
package com.raltalin.news.tab.ui.pages;

import android.os.Message;

import app.selritra.SplashLoadCallback;

import callbacks.ExpirableEntry;

import java.util.ArrayList;

import config.SplashConfig;

public final class SplashAnimationListener
extends ExpirableEntry
{

  public final SplashConfig entry;
  public final SplashLoadCallback owner;
  
  public SplashAnimationListener(SplashLoadCallback owner, SplashConfig entry)
  {
    this.owner = owner;
    this.entry = entry;
  }

  @Override
  public final void onExpired() 
  {
    ArrayList<?> listeners = entry.listeners;
    if(null != listeners) {
      listeners.remove(this);
    }
    SplashLoadCallback owner = this.owner;
    Message msg = owner.page.uiHandler.obtainMessage(1);
    msg.obj = owner.intent;
    owner.page.uiHandler.removeMessages(1);
    owner.page.uiHandler.sendMessageDelayed(msg, 400L);
  }

}
