/*
 * When its animation ends or is cancelled, this listener queues message 1 on the intro page's UI
 * handler with nextIntent attached, 400 ms later. It first removes any pending message 1, so only
 * one stays queued.
 */
package com.raltalin.news.tab.ui.pages;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Message;

public final class IntroAnimationListener 
extends AnimatorListenerAdapter
{

  public final Intent nextIntent;
  public final IntroPage introPage;
  
  public IntroAnimationListener(IntroPage page, Intent intent)
  {
    introPage = page;
    nextIntent = intent;
  }

  /**
   * Cancel and end do the same thing, so the handoff still happens if the animation is stopped
   * early.
   */
  @Override
  public final void onAnimationCancel(Animator animator) 
  {
    Message msg = introPage.uiHandler.obtainMessage(1);
    msg.obj = nextIntent;
    introPage.uiHandler.removeMessages(1);
    introPage.uiHandler.sendMessageDelayed(msg, 400L);
  }

  @Override
  public final void onAnimationEnd(Animator animator) 
  {
    Message msg = introPage.uiHandler.obtainMessage(1);
    msg.obj = nextIntent;
    introPage.uiHandler.removeMessages(1);
    introPage.uiHandler.sendMessageDelayed(msg, 400L);
  }
}
