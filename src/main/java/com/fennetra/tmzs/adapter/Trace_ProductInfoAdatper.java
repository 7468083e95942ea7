/*
 * Shows one of three kinds of trace rows, chosen in the constructor from the entry's integer flag:
 * 0 for product rows with a picture and a name, 1 for spot check names, 2 for flow lines. The same
 * flag picks the source list, the row layout inflated in getView and the keys that are bound, so
 * one adapter instance shows one kind. Product rows get their pictures from an image loader
 * created for each adapter, with a bundled placeholder when the map has no usable image value.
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
import com.fennetra.tmzs.activity.bean.TraceInfoEntry;
import com.fennetra.tmzs.activity.util.AsyncBitmapLoader;

import java.util.LinkedList;
import java.util.Map;

// 千变万化 可以是任何一种信息 看你给他传入的标识
public class Trace_ProductInfoAdatper extends BaseAdapter {
	private boolean pc_flag = false;

	private Context context;
	private LayoutInflater mInflater;
	private LinkedList<Map<String, String>> linkedList;

	/**
	 * Row kind copied from the entry. getView reads it to choose the layout and the bound keys,
	 * and nothing changes it after construction.
	 */
	private int flag;
	// 模式图片的内容显示
	private AsyncBitmapLoader asyncLoader = null;

	public Trace_ProductInfoAdatper(TraceInfoEntry traceInfoEntry,
			Context context) {
		this.context = context;
		pc_flag = traceInfoEntry.isPc_flag();

		flag = traceInfoEntry.getXx_flag();// 标识

		// flag = 0 代表最下面的四个信息  通过flag来判断是怎么显示的
		if (traceInfoEntry.getXx_flag() == 0) {
			linkedList = traceInfoEntry.getLinkedList_product();// 获得信息
		} else if (traceInfoEntry.getXx_flag() == 1) {
			linkedList = traceInfoEntry.getLinkedList_check();// 抽查信息
		} else if (traceInfoEntry.getXx_flag() == 2) {
			linkedList = traceInfoEntry.getLinkedList_flow();// 流向信息
		}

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
		// 给一个默认的值
		Bitmap image = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.no_picture);

		ViewHolder viewHolder;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Each kind gets its own layout and fills only its own holder fields; because the flag
			// is fixed, every recycled view was built for the same kind.
			if (flag == 0) {
				// 四个基本信息
				convertView = mInflater.inflate(R.layout.traceinfo_product,
						null);
				viewHolder.ti_key_name = (TextView) convertView
						.findViewById(R.id.ti_key_name_);
				viewHolder.ti_key_img = (ImageView) convertView
						.findViewById(R.id.ti_key_img_);
			} else if (flag == 1) {
				// 抽查信息
				convertView = mInflater.inflate(R.layout.traceinfo_check, null);
				viewHolder.ti_check_name = (TextView) convertView
						.findViewById(R.id.ti_check_name_);
			} else if (flag == 2) {
				// 流向信息
				convertView = mInflater.inflate(R.layout.traceinfo_flow, null);
				viewHolder.ti_flow_name = (TextView) convertView
						.findViewById(R.id.ti_flow_name_);
			}
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Map<String, String> map = linkedList.get(position);

		// 绑定值
		if (flag == 0) {
			// 那个用异步加载图片的 图片异常显示
			if (map.get("trace_key_image") != null
					&& !map.get("trace_key_image").equals("null")
					&& !map.get("trace_key_image").equals("")
					&& map.get("trace_key_image") != "") {

				// Reached only when the image value is present, is not the text "null" and is not
				// empty; the value is then passed to the loader as a URL.
				String imageUrl = map.get("trace_key_image");
				System.out.println("imageUrl====" + imageUrl);
				
				Bitmap bitmap = asyncLoader.loadBitmap(viewHolder.ti_key_img,
						imageUrl, new AsyncBitmapLoader.ImageCallBack() {
							@Override
							public void imageLoad(ImageView imageView,
									Bitmap bitmap) {
								imageView.setImageBitmap(bitmap);
							}
						});

				// A null from the loader shows the loading drawable until the callback, if the
				// loader calls it, sets the fetched bitmap on the holder's image view.
				if (bitmap == null) {
					viewHolder.ti_key_img.setImageResource(R.drawable.loading);
				} else {
					viewHolder.ti_key_img.setImageBitmap(bitmap);
				}

			} else {
				// With no usable image value, the no_picture placeholder decoded at the top of
				// this call is shown.
				viewHolder.ti_key_img.setImageBitmap(image);
			}

			// When the key is absent, the text is cleared, so a recycled view shows nothing of the
			// row it showed before.
			if (map.get("trace_key_name") != null) {
				viewHolder.ti_key_name.setText(map.get("trace_key_name"));
			} else {
				viewHolder.ti_key_name.setText("");
			}
		} else if (flag == 1) {
			// Same rule as for the key name: a missing CHECK_MODEL_NAME clears the text instead of
			// leaving the recycled row's old value.
			if (map.get("CHECK_MODEL_NAME") != null) {
				viewHolder.ti_check_name.setText(map.get("CHECK_MODEL_NAME"));
			} else {
				viewHolder.ti_check_name.setText("");
			}
		} else if (flag == 2) {
			if (map.get("send_area_name") != null
					&& map.get("receive_area_name") != null
					&& map.get("sale_date") != null) {
				
				// Written only when all three keys are present, else cleared. For example, sale date
				// "D", sender "A" and receiver "B" give "D A-->B".
				viewHolder.ti_flow_name.setText(map.get("sale_date") + " "
						+ map.get("send_area_name") + "-->"
						+ map.get("receive_area_name"));
			} else {
				viewHolder.ti_flow_name.setText("");
			}
		}

		return convertView;
	}

	/**
	 * Holds the views of whichever layout was inflated; the fields for the other two kinds stay
	 * null in that holder.
	 */
	private class ViewHolder {
		private TextView ti_key_name;
		private ImageView ti_key_img;
		private TextView ti_check_name;
		private TextView ti_flow_name;
	}
}
