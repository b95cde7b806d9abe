/*
 * Full-screen, undimmed window that shows a permission notice. onCreate sets up the window and
 * posts contentLoader on a main-looper handler. That runnable finds the image and the button,
 * starts a BitmapLoaderThread for the popimg drawable, wires the button and records in preferences
 * that the notice was shown. The loader's result comes back through BitmapUpdateTask on the same
 * handler. The button and Back both close the screen with a fade out. onDestroy drops pending
 * posts and the view references, which stops late image results from being shown.
 */
package com.raltalin.news.tab.permission;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.raltalin.news.tab.R;


public class PermissionActivity extends AppCompatActivity {
    /**
     * Always 0.
     */
    public static final int DEFAULT_FLAG;
    /**
     * Main-looper handler created lazily, both here and by BitmapLoaderThread; onDestroy nulls it.
     */
    public Handler handler;
    /**
     * Filled in by contentLoader and cleared by onDestroy; BitmapUpdateTask checks it for null.
     */
    public ImageView imageView;
    /**
     * The current loader, replaced each time contentLoader runs.
     */
    public BitmapLoaderThread imageLoader;
    public TextView button;
    public final View.OnClickListener buttonListener = new View.OnClickListener() {
        @Override // android.view.View.OnClickListener
        public void onClick(View view) {
            int id = view.getId();
            PermissionActivity permissionActivity = PermissionActivity.this;
            if (id == R.id.permission_button) {
                // finishAfterTransition exists from API 21 on; older versions just finish.
                if (Build.VERSION.SDK_INT >= 21) {
                    permissionActivity.finishAfterTransition();
                } else {
                    permissionActivity.finish();
                }
                // No enter animation, and fade_out for the screen that is leaving.
                permissionActivity.overridePendingTransition(0, R.anim.fade_out);
            }
        }
    };
    public final Runnable contentLoader = new Runnable() {
        @Override // java.lang.Runnable
        public void run() {
            // Views are looked up lazily, so a second run reuses the ones already found.
            if (PermissionActivity.this.imageView == null) {
                PermissionActivity.this.imageView = (ImageView) PermissionActivity.this.findViewById(R.id.permission_content_image);
            }
            if (PermissionActivity.this.button == null) {
                PermissionActivity.this.button = (TextView) PermissionActivity.this.findViewById(R.id.permission_button);
            }
            if (PermissionActivity.this.imageView != null) {
                // An earlier loader is detached by clearing its callback and resources, so a run
                // that has not yet read its callback posts nothing.
                if (PermissionActivity.this.imageLoader != null) {
                    PermissionActivity permissionActivity = PermissionActivity.this;
                    if (permissionActivity.imageLoader != null) {
                        if (!permissionActivity.imageLoader.isAlive()) {
                            permissionActivity.imageLoader.interrupt();
                        }
                        if (permissionActivity.imageLoader.callback != null) {
                            permissionActivity.imageLoader.callback = null;
                        }
                        if (permissionActivity.imageLoader.resources != null) {
                            permissionActivity.imageLoader.resources = null;
                        }
                        PermissionActivity.this.imageLoader = null;
                    }
                }
                PermissionActivity permissionActivity2 = PermissionActivity.this;
                // The fields are set before start, which makes them visible to the new thread.
                permissionActivity2.imageLoader = new BitmapLoaderThread();
                BitmapLoaderThread loader = PermissionActivity.this.imageLoader;
                loader.resourceId = R.drawable.popimg;
                loader.resources = permissionActivity2.getResources();
                loader.callback = new PermissionActivityCallback(PermissionActivity.this);
                permissionActivity2.imageLoader.start();
            }
            if (PermissionActivity.this.button != null) {
                PermissionActivity.this.button.setOnClickListener(PermissionActivity.this.buttonListener);
            }
            try {
                // commit writes synchronously. Any failure is ignored, and the notice still shows.
                PermissionActivity.this.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean("show_permission_notice", true).commit();
            } catch (Exception e) {
            }
        }
    };

    static {
        DEFAULT_FLAG = 0;
    }

    @Override // android.app.Activity
    public final void onBackPressed() {
        PermissionActivity permissionActivity = this;
        // Back closes the screen the same way the button does.
        if (Build.VERSION.SDK_INT >= 21) {
            permissionActivity.finishAfterTransition();
        } else {
            permissionActivity.finish();
        }
        permissionActivity.overridePendingTransition(0, R.anim.fade_out);
    }

    @Override // androidx.appcompat.app.AppCompatActivity, android.app.Activity
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Must come before setContentView, which adds the content.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = this.getWindow();
        // Fresh params replace the window's attributes. FLAG_DIM_BEHIND with a dimAmount of 0
        // leaves what lies behind undimmed, and the size is the display's size in pixels.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.0F;
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        params.width = metrics.widthPixels;
        params.height = metrics.heightPixels;
        window.setAttributes(params);
        this.overridePendingTransition(R.anim.fade_in, 0);
        this.setContentView(R.layout.activity_permission);
        if (this.handler == null) {
            this.handler = new Handler(Looper.getMainLooper());
        }
        // Removing first keeps at most one contentLoader pending.
        this.handler.removeCallbacks(this.contentLoader);
        this.handler.postDelayed(this.contentLoader, 0);
    }

    @Override // androidx.appcompat.app.AppCompatActivity, android.app.Activity
    public final void onDestroy() {
        super.onDestroy();
        Handler handler = this.handler;
        if (handler != null) {
            // The handler is nulled before clearing, so a late BitmapLoaderThread makes a new
            // handler instead of posting to this one. removeCallbacksAndMessages(null) drops every
            // pending post, including contentLoader.
            this.handler = null;
            handler.removeCallbacksAndMessages(null);
        }

        if (this.imageView != null) {
            ImageView imageView = this.imageView;
            Drawable drawable = imageView.getDrawable();
            if (drawable != null) {
                // Unhooks the drawable so it no longer refers back to the view.
                drawable.setCallback(null);
            }

            this.imageView = null;
        }

        if (this.button != null) {
            TextView button = this.button;
            button.setOnClickListener(null);
            this.button = null;
        }

    }
}
