/*
 * Shows one section of a barcode trace as a list, the section being chosen by the entry's status
 * flag. The constructor maps the flag "supplyInfos", "logisticsInfos", "retailInfos" or
 * "inspectionInfos" to the matching linked list of the entry. Any other flag, or a null list for
 * the matched flag, leaves an empty list, so the adapter shows no rows. Every row reads the same
 * five keys, whichever section it belongs to.
 */
package com.fennetra.tmzs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fennetra.tmzs.R;
import com.fennetra.tmzs.activity.bean.TraceInfoForBarcodeEntry;

import java.util.LinkedList;
import java.util.Map;

public class TraceInfoForBarcodeAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private LinkedList<Map<String, String>> linkedList;

	private String status_flag = "supplyInfos";

	public TraceInfoForBarcodeAdapter(TraceInfoForBarcodeEntry traceInfoForBarcodeEntry,
			Context context) {
		this.context = context;
		
		status_flag = traceInfoForBarcodeEntry.getStatus_flag();

		// Flags are compared with equals and are case sensitive. The first match wins, and a flag
		// that matches none leaves the list null until the guard below.
		if (traceInfoForBarcodeEntry.getStatus_flag().equals("supplyInfos")) {
			// 追溯链
			linkedList = traceInfoForBarcodeEntry.getLinkedList_supplyInfos();
		} else if (traceInfoForBarcodeEntry.getStatus_flag().equals(
				"logisticsInfos")) {
			// 物流信息
			linkedList = traceInfoForBarcodeEntry.getLinkedList_logisticsInfos();
		} else if (traceInfoForBarcodeEntry.getStatus_flag().equals(
				"retailInfos")) {
			// 零售信息
			linkedList = traceInfoForBarcodeEntry.getLinkedList_retailInfos();
		} else if (traceInfoForBarcodeEntry.getStatus_flag().equals(
				"inspectionInfos")) {
			// 查验信息
			linkedList = traceInfoForBarcodeEntry.getLinkedList_inspectionInfos();
		}
		
		// Ensures the list is never null, so getCount returns 0 when no section matched or the
		// entry had no list for the matched section.
		if (linkedList == null) {
			linkedList = new LinkedList<Map<String,String>>();
		}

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
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		// A new row inflates the layout and caches its five text views in the holder; a recycled
		// row takes its holder back from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.traceinfoforbarcode_item,
					null);

			viewHolder.tifbi_step = (TextView) convertView
					.findViewById(R.id.tifbi_step_);
			viewHolder.tifbi_location = (TextView) convertView
					.findViewById(R.id.tifbi_location_);
			viewHolder.tifbi_eventDate = (TextView) convertView
					.findViewById(R.id.tifbi_eventDate_);
			viewHolder.tifbi_person = (TextView) convertView
					.findViewById(R.id.tifbi_person_);
			viewHolder.tifbi_materiel = (TextView) convertView
					.findViewById(R.id.tifbi_materiel_);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Every row binds the same five fields from its own map, so each one on a recycled view is
		// written again.
		Map<String, String> map = linkedList.get(position);

		// 绑定值
		viewHolder.tifbi_step.setText(map.get("step"));
		viewHolder.tifbi_location.setText(map.get("location"));
		viewHolder.tifbi_eventDate.setText(map.get("eventDate"));
		viewHolder.tifbi_person.setText(map.get("person"));
		viewHolder.tifbi_materiel.setText(map.get("materiel"));

		return convertView;
	}

	private class ViewHolder {
		private TextView tifbi_step;
		private TextView tifbi_location;
		private TextView tifbi_eventDate;
		private TextView tifbi_person;
		private TextView tifbi_materiel;
	}
}
