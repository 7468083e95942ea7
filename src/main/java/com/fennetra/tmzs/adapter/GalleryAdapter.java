/*
 * Feeds a Gallery with product images for a list of URLs and repeats them endlessly. getCount
 * reports Integer.MAX_VALUE and every position is reduced modulo urls.size(); with three URLs,
 * position 7 shows urls[1]. Bitmaps come from an imagesCache map shared with the owning activity.
 * On a miss, AsyncBitmapLoader fetches the image, and the bitmap stored under
 * "background_non_load" is shown in the meantime.
 */
package com.fennetra.tmzs.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fennetra.tmzs.R;
import com.fennetra.tmzs.activity.ProductInfoActivity;
import com.fennetra.tmzs.activity.util.AsyncBitmapLoader;

import java.util.List;
import java.util.Map;

/**
 * 商品图片的循环图库：position取余得到图片，图片存在activity.imagesCache中
 */
public class GalleryAdapter extends BaseAdapter {

	private List<String> urls;
	private Map<String, Bitmap> imagesCache;
	private LayoutInflater mInflater;
	private AsyncBitmapLoader bitmapLoader = new AsyncBitmapLoader();

	public GalleryAdapter(List<String> urls, List<String> images,
			ProductInfoActivity activity) {
		// Shares the activity's imagesCache, so images loaded here stay available to that
		// activity.
		this(urls, activity, activity.imagesCache);
	}

	GalleryAdapter(List<String> urls, Context context, Map<String, Bitmap> imagesCache) {
		this.urls = urls;
		this.imagesCache = imagesCache;
		this.mInflater = LayoutInflater.from(context);
	}

	/**
	 * An empty list reports 0 items, so the modulo by urls.size() is never reached with zero.
	 */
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
		// The id is the raw position, not reduced modulo the URL count.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = mInflater.inflate(R.layout.gallery_item, parent, false);
		}
		ImageView gi_image = (ImageView) view.findViewById(R.id.gi_image_);
		final String url = urls.get(position % urls.size());
		Bitmap bitmap = imagesCache.get(url);
		if (bitmap == null) {
			// The loader downloads off the UI thread; a loaded image goes into imagesCache and
			// the gallery is redrawn. A failed download leaves the placeholder.
			bitmap = bitmapLoader.loadBitmap(gi_image, url, new AsyncBitmapLoader.ImageCallBack() {
				public void imageLoad(ImageView imageView, Bitmap loaded) {
					imagesCache.put(url, loaded);
					notifyDataSetChanged();
				}
			});
			// If the placeholder key is also missing, the bitmap is null and the ImageView is
			// cleared.
			bitmap = bitmap != null ? bitmap : imagesCache.get("background_non_load");
		}
		gi_image.setImageBitmap(bitmap);
		return view;
	}
}
