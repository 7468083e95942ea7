/*
 * Loads images by URL into a cache of soft references. Each miss is downloaded on a new thread,
 * and the result is reported to the caller on the main thread. The view's tag holds the URL it
 * asked for last, so a recycled view that has moved on to another URL drops a late result. The
 * cache map is guarded by synchronizing on itself because the worker threads write to it.
 */
package com.fennetra.tmzs.activity.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.fennetra.tmzs.util.HttpUtil;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 异步加载图片，内存缓存用软引用
 */
public class AsyncBitmapLoader {
	private HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	private Handler handler = new Handler(Looper.getMainLooper());

	public AsyncBitmapLoader() {
	}

	/**
	 * Returns the cached bitmap, or null and loads it on a new thread. The callback runs on the
	 * UI thread, and only if the view has not been given another url meanwhile.
	 */
	public Bitmap loadBitmap(final ImageView imageView, final String imageUrl,
			final ImageCallBack imageCallBack) {
		// The tag is set before the cache check, so any load still running for an earlier URL on
		// this view sees the mismatch.
		imageView.setTag(imageUrl);
		synchronized (imageCache) {
			SoftReference<Bitmap> reference = imageCache.get(imageUrl);
			// The garbage collector may clear a soft reference. It then reads as null here, and
			// the image is downloaded again.
			Bitmap cached = reference == null ? null : reference.get();
			if (cached != null) {
				return cached;
			}
		}
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					byte[] data = HttpUtil.getImageIntoByteArray(imageUrl);
					if (data != null) {
						bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// When a download or decode fails, nothing is cached and the callback never fires.
				if (bitmap == null) {
					return;
				}
				synchronized (imageCache) {
					imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
				}
				final Bitmap loaded = bitmap;
				handler.post(new Runnable() {
					public void run() {
						if (imageUrl.equals(imageView.getTag())) {
							imageCallBack.imageLoad(imageView, loaded);
						}
					}
				});
			}
		}.start();
		return null;
	}

	public interface ImageCallBack {
		public void imageLoad(ImageView imageView, Bitmap bitmap);
	}
}
