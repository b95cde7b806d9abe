/*
 * Main-thread step that shows a decoded bitmap on the permission screen. BitmapLoaderThread posts
 * it on the activity's handler, and run puts the bitmap into the activity's image view and fades
 * it in.
 */
package app.permission.image;

import android.graphics.Bitmap;
import android.view.animation.AnimationUtils;

import com.raltalin.news.tab.R;
import com.raltalin.news.tab.permission.PermissionActivity;
import com.raltalin.news.tab.permission.PermissionActivityCallback;

public final class BitmapUpdateTask implements Runnable {

    public final Bitmap bitmap;
    public final PermissionActivityCallback callback;

    public BitmapUpdateTask(PermissionActivityCallback permissionActivityCallback, Bitmap bitmap) {
        this.callback = permissionActivityCallback;
        this.bitmap = bitmap;
    }

    public void run() {
        PermissionActivity permissionActivity = this.callback.activity;
        // Nothing happens once onDestroy has cleared the image view, when decoding failed and gave
        // null, or when the bitmap was recycled.
        if (permissionActivity.imageView != null && this.bitmap != null && !this.bitmap.isRecycled()) {
            permissionActivity.imageView.setImageBitmap(this.bitmap);
            permissionActivity.imageView.startAnimation(AnimationUtils.loadAnimation(permissionActivity, R.anim.fade_in));
        }
    }
}
