/*
 * Background thread that decodes a drawable resource, downsampled to fit size limits taken from
 * dimension resources, and hands the result to PermissionActivity on the main thread. The creator
 * sets resourceId, resources and callback before start. run then decodes, wraps the bitmap in a
 * BitmapUpdateTask and posts it on the activity's handler. When run throws, it posts null instead.
 */
package com.raltalin.news.tab.permission;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.webkit.URLUtil;

import com.raltalin.news.tab.R;

import app.permission.image.BitmapUpdateTask;

import logging.Logger;

public final class BitmapLoaderThread extends Thread {
    public int resourceId;
    public Resources resources;
    public LoadCallback callback;

    public final Bitmap decodeBitmap() {
        int resourceId = this.resourceId;
        // A resourceId of 0 means no resource is set, and this block is skipped.
        if (resourceId != 0) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeResource(this.resources, resourceId, options);
                int maxWidth = this.resources.getDimensionPixelSize(R.dimen.dimen_444);
                int maxHeight = this.resources.getDimensionPixelSize(R.dimen.dimen_475);
                int outHeight = options.outHeight;
                int outWidth = options.outWidth;
                int sampleSize;
                if (outHeight <= maxHeight && outWidth <= maxWidth) {
                    sampleSize = 1;
                } else {
                    // The first pass read only the size, without allocating pixels; now a
                    // power-of-two sample size is picked. Example with limits of 400 wide and 500
                    // high and a 2000x1600 image: the halves are 1000 and 800. Size 1 passes
                    // (800>=500, 1000>=400) and size 2 fails (400<500), so sampleSize is 2 and the
                    // bitmap decodes at 1000x800.
                    int halfHeight = outHeight / 2;
                    int halfWidth = outWidth / 2;
                    for (sampleSize = 1; halfHeight / sampleSize >= maxHeight && halfWidth / sampleSize >= maxWidth; sampleSize *= 2) {
                    }
                }
                options.inSampleSize = sampleSize;
                options.inJustDecodeBounds = false;
                return BitmapFactory.decodeResource(this.resources, resourceId, options);
            } catch (Exception e) {
                Logger.error(e);
            } catch (OutOfMemoryError e) {
                Logger.error(e);
            }
        }

        // No file path is ever given, so this branch is never taken
        if (URLUtil.isFileUrl(null)) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeResource(this.resources, resourceId, options);
                int maxWidth = this.resources.getDimensionPixelSize(R.dimen.dimen_1004);
                int maxHeight = this.resources.getDimensionPixelSize(R.dimen.dimen_1038);
                int outHeight = options.outHeight;
                int outWidth = options.outWidth;
                int sampleSize;
                if (outHeight <= maxHeight && outWidth <= maxWidth) {
                    sampleSize = 1;
                } else {
                    int halfHeight = outHeight / 2;
                    int halfWidth = outWidth / 2;
                    for (sampleSize = 1; halfHeight / sampleSize >= maxHeight && halfWidth / sampleSize >= maxWidth; sampleSize *= 2) {
                    }
                }
                options.inSampleSize = sampleSize;
                options.inJustDecodeBounds = false;
                return BitmapFactory.decodeFile(null, options);
            } catch (Exception e) {
                Logger.error(e);
                return null;
            } catch (OutOfMemoryError e) {
                Logger.error(e);
                return null;
            }
        }

        return null;
    }

    @Override
    public final void run() {
        // Thread.run does nothing here, because the thread was built without a Runnable.
        super.run();

        try {
            Bitmap bitmap = this.decodeBitmap();
            if (this.callback != null) {
                LoadCallback loadCallback = this.callback;
                // The callback must be a PermissionActivityCallback. The task carries that
                // callback's activity and the bitmap, which may be null.
                BitmapUpdateTask task = new BitmapUpdateTask((PermissionActivityCallback) loadCallback, bitmap);
                PermissionActivity activity = ((PermissionActivityCallback) loadCallback).activity;
                // onDestroy nulls the handler. A late result then gets a fresh main-looper
                // handler, but BitmapUpdateTask finds the image view cleared and does nothing.
                if (activity.handler == null) {
                    activity.handler = new Handler(Looper.getMainLooper());
                }

                activity.handler.removeCallbacks(task);
                // A zero delay queues the task on the main thread, where the image view may be
                // touched.
                activity.handler.postDelayed(task, 0);
            }
        } catch (Exception e) {
            Logger.error(e);
            // On failure a null bitmap is posted, which BitmapUpdateTask ignores.
            if (this.callback != null) {
                LoadCallback loadCallback = this.callback;
                BitmapUpdateTask task = new BitmapUpdateTask((PermissionActivityCallback) loadCallback, null);
                PermissionActivity activity = ((PermissionActivityCallback) loadCallback).activity;
                if (activity.handler == null) {
                    activity.handler = new Handler(Looper.getMainLooper());
                }

                activity.handler.removeCallbacks(task);
                activity.handler.postDelayed(task, 0);
            }
        }

    }

    /**
     * Marker type with no methods; run casts it to PermissionActivityCallback.
     */
    public interface LoadCallback {
    }
}
