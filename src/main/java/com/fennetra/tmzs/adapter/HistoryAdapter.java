/*
 * Displays history as a list with one HistoryItem per row, showing its barcode, product name and
 * code format. The adapter keeps the caller's List itself, so count and rows reflect that list's
 * contents each time the ListView asks again.
 */
package com.fennetra.tmzs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fennetra.tmzs.R;
import com.fennetra.tmzs.history.HistoryItem;

import java.util.List;

public class HistoryAdapter extends BaseAdapter {

	private List<HistoryItem> linkItem;
	private LayoutInflater mInflater;
	private Context context;

	public HistoryAdapter(List<HistoryItem> linkItem, Context context) {
		super();
		this.context = context;
		// No copy is made, so after the caller changes the list, notifyDataSetChanged is needed
		// for the ListView to redraw with the new contents.
		this.linkItem = linkItem;
		mInflater = LayoutInflater.from(context);

	}

	@Override
	public int getCount() {
		return linkItem.size();
	}

	@Override
	public Object getItem(int position) {
		return linkItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		HistoryAdapter.ViewHolder holder = null;

		if (view == null) {
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.history_item, null);
			holder.historyitem_barcode = (TextView) view
					.findViewById(R.id.historyitem_barcode_);
			holder.historyitem_productName = (TextView) view
					.findViewById(R.id.historyitem_productName_);
			holder.historyitem_codeFormat = (TextView) view
					.findViewById(R.id.historyitem_codeFormat_);
			view.setTag(holder);
		} else {
			// A recycled view already carries its holder from first inflation, so only the three
			// texts are rebound.
			holder = (HistoryAdapter.ViewHolder) view.getTag();
		}
		HistoryItem map = linkItem.get(position);
		holder.historyitem_barcode.setText(map.getBarcode());
		holder.historyitem_productName.setText(map.getProductName());
		holder.historyitem_codeFormat.setText(map.getCodeFormat());
		return view;
	}

	private class ViewHolder {
		private TextView historyitem_barcode;
		private TextView historyitem_productName;
		private TextView historyitem_codeFormat;
	}
}
