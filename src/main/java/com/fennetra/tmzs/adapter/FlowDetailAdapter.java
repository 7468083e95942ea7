/*
 * Lists the flow records of a FlowDetailEntry, one row per map, showing sender and receiver names,
 * their areas, and the amount with its unit. The row view is inflated once and its six TextViews
 * are kept in a holder set as the view tag. Each getView call then copies six string values from
 * that position's map into them.
 */
package com.fennetra.tmzs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fennetra.tmzs.R;
import com.fennetra.tmzs.activity.bean.FlowDetailEntry;

import java.util.LinkedList;
import java.util.Map;

public class FlowDetailAdapter extends BaseAdapter {

	private FlowDetailEntry flowDetailEntry;
	private LinkedList<Map<String, String>> linkedList;
	private LayoutInflater mInflater;
	private Context context;

	public FlowDetailAdapter(Context context, FlowDetailEntry flowDetailEntry) {
		this.context = context;
		this.flowDetailEntry = flowDetailEntry;
		this.mInflater = LayoutInflater.from(this.context);
		// The list is fetched once here, so getCount and getView always index the same list
		// object.
		this.linkedList = this.flowDetailEntry.getLinkedList();
	}

	@Override
	public int getCount() {
		return this.linkedList.size();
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
			view = mInflater.inflate(R.layout.flowdetail, null);
			holder.send_name = (TextView) view.findViewById(R.id.flow_sendName);
			holder.receive_name = (TextView) view
					.findViewById(R.id.flow_receviceName);
			holder.send_area_name = (TextView) view
					.findViewById(R.id.flow_sendAreaName);
			holder.receive_area_name = (TextView) view
					.findViewById(R.id.flow_receiveAreaName);

			holder.amount = (TextView) view.findViewById(R.id.flow_amount);
			holder.unit = (TextView) view.findViewById(R.id.flow_unit);
			view.setTag(holder);
		} else {
			// A reused row already holds its TextViews in the tag, so no lookup is repeated.
			holder = (ViewHolder) view.getTag();
		}
		// Keys are matched by exact, case-sensitive name, and values are shown unchanged, so
		// amount keeps whatever formatting the map holds.
		Map<String, String> map = linkedList.get(position);
		holder.send_name.setText(map.get("send_name"));
		holder.receive_name.setText(map.get("receive_name"));
		holder.send_area_name.setText(map.get("send_area_name"));
		holder.receive_area_name.setText(map.get("receive_area_name"));
		holder.amount.setText(map.get("amount"));
		holder.unit.setText(map.get("unit"));
		return view;
	}

	private class ViewHolder {
		private TextView send_name;
		private TextView receive_name;
		private TextView send_area_name;
		private TextView receive_area_name;
		private TextView amount;
		private TextView unit;
		private TextView data;
	}
}
