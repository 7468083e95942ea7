/*
 * Feeds a list view with news rows taken from an entry's linked list of string maps, one map per
 * row. The constructor keeps that list and builds one image loader that the adapter uses for its
 * whole life. getView inflates a row or reuses one through its view holder, then fills in the
 * title, the writer and the picture. A row's picture comes from the loader when its map holds a
 * usable image value; otherwise a bundled placeholder is shown.
 */
package com.fennetra.tmzs.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennetra.tmzs.R;
import com.fennetra.tmzs.activity.bean.RctdNewsEntry;
import com.fennetra.tmzs.activity.util.AsyncBitmapLoader;

import java.util.LinkedList;
import java.util.Map;

/**
 * Lists news entries from the entry's linked list. Each item is a map read by the keys "newsTitle",
 * "newsWriter" and "newsImage".
 */
public class RctdNewsAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private LinkedList<Map<String, String>> linkedList;

	private AsyncBitmapLoader asyncLoader = null;

	public RctdNewsAdapter(RctdNewsEntry rctdNewsEntry, Context context) {
		this.context = context;
		// Count, item and row lookups all read this list, and position is used directly as its
		// index, so rows appear in list order.
		linkedList = rctdNewsEntry.getLinkedList();
		mInflater = LayoutInflater.from(context);

		asyncLoader = new AsyncBitmapLoader();
	}

	@Override
	public int getCount() {
		return linkedList.size();
	}

	@Override
	public Object getItem(int position) {
		return linkedList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// The placeholder is decoded on every call, whether or not this row ends up showing it.
		Bitmap image = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.no_picture_news);
		if (convertView == null) {
			viewHolder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.rctdnews_item, null);

			viewHolder.newsi_newsTitle = (TextView) convertView
					.findViewById(R.id.newsi_newsTitle_);
			viewHolder.newsi_newsWriter = (TextView) convertView
					.findViewById(R.id.newsi_newsWriter_);
			viewHolder.newsi_newsImage = (ImageView) convertView
					.findViewById(R.id.newsi_newsImage_);

			// The holder is stored on the row view, so a recycled convertView skips the
			// findViewById lookups.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Map<String, String> map = linkedList.get(position);

		// 那个用异步加载图片的
		// 图片异常显示
		if (map.get("newsImage") != null && !map.get("newsImage").equals("null")
				&& !map.get("newsImage").equals("")
				&& map.get("newsImage") != "" ) {
			// Reached only when the image value is present, is not the text "null" and is not
			// empty; the value is then passed to the loader as a URL.
			String imageUrl = map.get("newsImage");
			Bitmap bitmap = asyncLoader.loadBitmap(viewHolder.newsi_newsImage,
					imageUrl, new AsyncBitmapLoader.ImageCallBack() {
						@Override
						public void imageLoad(ImageView imageView,
								Bitmap bitmap) {
							imageView.setImageBitmap(bitmap);
						}
					});
			// A null return means the loader has no bitmap to give yet, so the loading drawable
			// fills the view until the callback, if the loader calls it, sets the bitmap.
			if (bitmap == null) {
				viewHolder.newsi_newsImage.setImageResource(R.drawable.loading);
			} else {
				viewHolder.newsi_newsImage.setImageBitmap(bitmap);
			}
		} else {
			viewHolder.newsi_newsImage.setImageBitmap(image);
		}

		// 绑定值
		viewHolder.newsi_newsTitle.setText(map.get("newsTitle"));
		viewHolder.newsi_newsWriter.setText(map.get("newsWriter"));

		return convertView;
	}

	private class ViewHolder {
		private TextView newsi_newsTitle;
		private TextView newsi_newsWriter;
		private ImageView newsi_newsImage;
	}

}
