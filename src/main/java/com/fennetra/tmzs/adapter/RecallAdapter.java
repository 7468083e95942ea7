/*
 * Shows recall records as a list with date header rows mixed in. The entry supplies two linked
 * lists: all rows in display order, and the subset of rows that are date headers. A row is a
 * header when the date list contains its map. That one test is repeated in isEnabled,
 * getItemViewType and getView, where it picks the layout and the keys that are bound, and the two
 * view types keep the list view from handing a header view to a data row.
 */
package com.fennetra.tmzs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fennetra.tmzs.R;
import com.fennetra.tmzs.activity.bean.RecallEntry;

import java.util.LinkedList;
import java.util.Map;

public class RecallAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private LinkedList<Map<String, String>> linkedList;
	private LinkedList<Map<String, String>> linkedListDate;
	private RecallEntry recallEntry;

	public RecallAdapter(RecallEntry recallEntry, Context context) {
		this.recallEntry = recallEntry;
		this.context = context;

		linkedList = recallEntry.getLinkedList();
		linkedListDate = recallEntry.getLinkedListDate();

		mInflater = LayoutInflater.from(context);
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
	public boolean isEnabled(int position) {
		// 日期分组行不可点击
		if (linkedListDate.contains(linkedList.get(position))) {
			// Date header rows report themselves disabled, so they take no clicks; all other rows
			// use BaseAdapter's default.
			return false;
		}

		return super.isEnabled(position);
	}

	@Override
	public int getItemViewType(int position) {
		// contains compares maps by equals, so a data row whose map has the same contents as a
		// header's map is also treated as a header.
		if (linkedListDate.contains(linkedList.get(position))) {
			return Price.PRICE_TAG;
		} else {
			return Price.PRICE_DATA;
		}
	}

	@Override
	public int getViewTypeCount() {
		// Must match the two values getItemViewType returns, 0 and 1, because the list view needs
		// every type to be below this count.
		return 2;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			// The layout is chosen from the row kind when the view is inflated, and only the
			// holder fields for that layout are filled; the view type keeps reuse within one kind.
			if (linkedListDate.contains(linkedList.get(position))) {
				convertView = mInflater.inflate(R.layout.alerm_group, null);
				viewHolder.ag_date = (TextView) convertView
						.findViewById(R.id.ag_date_);
			} else {
				convertView = mInflater.inflate(R.layout.recall_item, null);
				viewHolder.recalli_title = (TextView) convertView
						.findViewById(R.id.recalli_title_);
				viewHolder.recalli_barcode = (TextView) convertView
						.findViewById(R.id.recalli_barcode_);
				viewHolder.recalli_batch = (TextView) convertView
						.findViewById(R.id.recalli_batch_);
			}
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Binding repeats the header test: a header reads RECALL_DATE, and a data row reads the
		// title, product code and batch keys.
		Map<String, String> map = linkedList.get(position);

		// 绑定值

		if (linkedListDate.contains(linkedList.get(position))) {
			viewHolder.ag_date.setText(map.get("RECALL_DATE"));
		} else {
			viewHolder.recalli_title.setText(map.get("RECALL_TITLE"));
			viewHolder.recalli_barcode.setText(map.get("RECALL_PRODUCT_CODE"));
			viewHolder.recalli_batch.setText(map.get("RECALL_PRODUCT_BATCH"));
		}

		return convertView;
	}

	private class ViewHolder {
		private TextView ag_date;

		private TextView recalli_title;
		private TextView recalli_barcode;// 条码
		private TextView recalli_batch;// 批次
	}

	/**
	 * Row kind values that getItemViewType returns: 0 for a date header, 1 for a recall row.
	 */
	public interface Price {
		public static final int PRICE_TAG = 0;
		public static final int PRICE_DATA = 1;
	}
}
