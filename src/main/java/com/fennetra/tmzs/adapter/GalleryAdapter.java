package com.fennetra.tmzs.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fennetra.tmzs.R;
import com.fennetra.tmzs.activity.ProductInfoActivity;
import com.fennetra.tmzs.util.HttpUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 商品图片的循环图库：position取余得到图片，图片存在activity.imagesCache中
 */
public class GalleryAdapter extends BaseAdapter {

	private List<String> urls;
	private Activity activity;
	private Map<String, Bitmap> imagesCache;
	private LayoutInflater mInflater;
	/**
	 * Urls being downloaded; touched only on the UI thread.
	 */
	private Set<String> loading = new HashSet<String>();

	public GalleryAdapter(List<String> urls, List<String> images,
			ProductInfoActivity activity) {
		this(urls, activity, activity.imagesCache);
	}

	GalleryAdapter(List<String> urls, Activity activity, Map<String, Bitmap> imagesCache) {
		this.urls = urls;
		this.activity = activity;
		this.imagesCache = imagesCache;
		this.mInflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		// 循环滑动
		return urls.isEmpty() ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		return urls.get(position % urls.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = mInflater.inflate(R.layout.gallery_item, parent, false);
		}
		ImageView gi_image = (ImageView) view.findViewById(R.id.gi_image_);
		String url = urls.get(position % urls.size());
		Bitmap bitmap = imagesCache.get(url);
		if (bitmap == null) {
			bitmap = imagesCache.get("background_non_load");
			loadImage(url);
		}
		gi_image.setImageBitmap(bitmap);
		return view;
	}

	/**
	 * Downloads on a new thread; the bitmap goes into imagesCache on the UI thread and the
	 * gallery is redrawn. A failed download leaves the placeholder.
	 */
	private void loadImage(final String url) {
		if (!loading.add(url)) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					byte[] data = HttpUtil.getImageIntoByteArray(url);
					if (data != null) {
						bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final Bitmap loaded = bitmap;
				activity.runOnUiThread(new Runnable() {
					public void run() {
						if (loaded != null) {
							imagesCache.put(url, loaded);
							notifyDataSetChanged();
						}
					}
				});
			}
		}.start();
	}
}
