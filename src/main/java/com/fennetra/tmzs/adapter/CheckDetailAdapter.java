/*
 * Shows each check item of a CheckDetailEntry as one list row with its name, its value and a pass
 * or fail label. getView inflates a row view once and caches its three TextViews in a holder
 * stored as the view tag. On reuse it only rebinds text from the row's map.
 */
package com.fennetra.tmzs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fennetra.tmzs.R;
import com.fennetra.tmzs.activity.bean.CheckDetailEntry;

import java.util.LinkedList;
import java.util.Map;

public class CheckDetailAdapter extends BaseAdapter {

	private CheckDetailEntry checkDetailEntry;
	private LinkedList<Map<String, String>> linkedList;
	private LayoutInflater mInflater;
	private Context context;

	public CheckDetailAdapter(Context context, CheckDetailEntry checkDetailEntry) {
		this.context = context;
		this.checkDetailEntry = checkDetailEntry;
		this.mInflater = LayoutInflater.from(this.context);
		this.linkedList = this.checkDetailEntry.getLinkedList();
	}

	@Override
	public int getCount() {
		int size = 0;
		size = this.linkedList.size();
		return size;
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
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if (view == null) {
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.checkdetail_item, null);
			holder.cdi_check_item_name = (TextView) view
					.findViewById(R.id.cdi_check_item_name_);
			holder.cdi_check_item_value = (TextView) view
					.findViewById(R.id.cdi_check_item_value_);
			holder.cdi_check_item_result = (TextView) view
					.findViewById(R.id.cdi_check_item_result_);
			view.setTag(holder);
		} else {
			// Recycled rows carry the holder attached when they were first inflated, so
			// findViewById runs only once per row view.
			holder = (ViewHolder) view.getTag();
		}
		Map<String, String> map = linkedList.get(position);
		holder.cdi_check_item_name.setText(map.get("CHECK_ITEM_NAME"));
		holder.cdi_check_item_value.setText(map.get("CHECK_ITEM_VALUE"));
		String result="";
		// Only the exact string "1" under this key gives the pass label; any other value, such as
		// "0" or "", gives the fail label.
		if(map.get("check_item_result").equals("1")){
			result="合格";
		}
		else{
			result="不合格";
		}
		holder.cdi_check_item_result.setText(result);
		return view;
	}

	private class ViewHolder {
		private TextView cdi_check_item_name;
		private TextView cdi_check_item_value;
		private TextView cdi_check_item_result;
	}
}
