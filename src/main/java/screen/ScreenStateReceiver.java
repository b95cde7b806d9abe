/*
 * A broadcast receiver that passes screen-on and screen-off intents to one static listener. Other
 * actions are ignored, and nothing happens until the listener is set.
 */
package screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.raltalin.news.tab.core.push.ScreenListener;

/**
 * Tells the listener when the screen turns on or off.
 */
public final class ScreenStateReceiver extends BroadcastReceiver {
    /**
     * Static, so every receiver instance shares this one listener.
     */
    public static ScreenListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener == null) {
            return;
        }
        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            listener.onScreenOn();
        } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            listener.onScreenOff();
        }
    }
}
