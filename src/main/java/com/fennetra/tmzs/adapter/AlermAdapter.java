/*
 * Feeds a ListView with alarm rows taken from an AlermEntry, where one list holds every row in
 * display order and a second list marks which of those rows are date headers. Each method decides
 * a row's kind by checking whether the second list contains the row's map. That check compares by
 * Map.equals, so a data row whose contents match a header's contents is treated as a header too.
 * Header rows are disabled and use a date layout. Other rows show title, product code and batch,
 * and the two view types keep recycled views matched to the row kind.
 */
package com.fennetra.tmzs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fennetra.tmzs.R;
import com.fennetra.tmzs.activity.bean.AlermEntry;

import java.util.LinkedList;
import java.util.Map;

public class AlermAdapter extends BaseAdapter {

	private AlermEntry alermEntry;
	private LinkedList<Map<String, String>> linkedList;
	private LinkedList<Map<String, String>> linkedListDate;
	private LayoutInflater mInflater;
	private Context context;

	public AlermAdapter(AlermEntry alermEntry, Context context) {
		super();
		this.alermEntry = alermEntry;
		this.context = context;
		// Both lists are read once here, and later calls keep using whichever list objects the
		// entry returned at this point.
		this.linkedList = alermEntry.getLinkedList();
		this.linkedListDate = alermEntry.getLinkedListDate();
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
		if (linkedListDate.contains(linkedList.get(position))) {
			return false; // 日期分组行不可点击
		}
		return super.isEnabled(position);
	}

	@Override
	public int getItemViewType(int position) {
		if (linkedListDate.contains(linkedList.get(position))) {// 在获取View之前就能知道这个View将来是什么类型了，所以我们不能拿listView第一次加载时得到的View去改变另外一种类型的View，这两种类型的View必须分别缓存。
			return Price.PRICE_TAG;
		} else {
			return Price.PRICE_DATA;
		}
	}

	@Override
	public int getViewTypeCount() {
		return 2; // getItemViewType 只返回 0 或 1
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		AlermAdapter.ViewHolder holder = null;

		if (view == null) {
			holder = new ViewHolder();
			if (linkedListDate.contains(linkedList.get(position))) {
				view = mInflater.inflate(R.layout.alerm_group, null);
				holder.ag_date = (TextView) view.findViewById(R.id.ag_date_);
			} else {
				view = mInflater.inflate(R.layout.alerm_item, null);
				holder.alermi_title = (TextView) view
						.findViewById(R.id.alermi_title_);
				holder.alermi_barcode = (TextView) view
						.findViewById(R.id.alermi_barcode_);
				holder.alermi_batch = (TextView) view
						.findViewById(R.id.alermi_batch_);
			}
			view.setTag(holder);
		} else {
			// ListView hands back a recycled view only for a position of the same view type, so
			// the holder already has the fields this row's branch sets.
			holder = (AlermAdapter.ViewHolder) view.getTag();
		}
		Map<String, String> map = linkedList.get(position);
		if (linkedListDate.contains(linkedList.get(position))) {
			holder.ag_date.setText(map.get("ALERM_DATE"));
		} else {
			holder.alermi_title.setText(map.get("ALERM_TITLE"));
			holder.alermi_barcode.setText(map.get("ALERM_PRODUCT_CODE"));
			holder.alermi_batch.setText(map.get("ALERM_PRODUCT_BATCH"));
		}

		return view;
	}

	private class ViewHolder {
		private TextView alermi_title;
		private TextView alermi_barcode;
		private TextView ag_date;
		private TextView alermi_batch;
	}

	public interface Price {
		int PRICE_TAG = 0; // 标签
		int PRICE_DATA = 1; // 数据
	}
}
