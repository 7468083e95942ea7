/*
 * Builds list rows from the maps of a HonestEntry, each row showing a title, a product code and a
 * batch. The title falls back to a fixed default when the map has no usable title. The product
 * code comes from the entry rather than the map, so every row shows the same code.
 */
package com.fennetra.tmzs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fennetra.tmzs.R;
import com.fennetra.tmzs.activity.bean.HonestEntry;

import java.util.LinkedList;
import java.util.Map;

public class HonestAdapter extends BaseAdapter {

	private HonestEntry honestEntry;
	private LinkedList<Map<String, String>> linkedList;
	private LayoutInflater mInflater;
	private Context context;

	public HonestAdapter(Context context, HonestEntry honestEntry) {
		this.context = context;
		this.honestEntry = honestEntry;
		this.mInflater = LayoutInflater.from(this.context);
		this.linkedList = this.honestEntry.getLinkedList();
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
	public View getView(int position, View view, ViewGroup parent) {
		HonestAdapter.ViewHolder holder = null;
		if (view == null) {
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.honest_item, null);
			holder.honesti_title = (TextView) view
					.findViewById(R.id.honesti_title_);
			holder.honesti_barcode = (TextView) view
					.findViewById(R.id.honesti_barcode_);
			holder.honesti_batch = (TextView) view
					.findViewById(R.id.honesti_batch_);
			view.setTag(holder);

		} else {
			// A reused row brings its holder from the tag, skipping the view lookups.
			holder = (HonestAdapter.ViewHolder) view.getTag();
		}
		Map<String, String> map = linkedList.get(position);
		// Default title, kept when HONEST_TITLE is missing or empty; for example a map with
		// HONEST_TITLE "" shows this text, while "Recall" shows "Recall".
		String title="诚信记录";
		if (map.get("HONEST_TITLE") != null
				&& map.get("HONEST_TITLE") != ""
				&& !map.get("HONEST_TITLE").equals("")) {
			title = map.get("HONEST_TITLE");
		}
		holder.honesti_title.setText(title);
		holder.honesti_barcode.setText(this.honestEntry.getProductCode());
		// The batch is taken straight from the map with no fallback, unlike the title above.
		holder.honesti_batch.setText(map.get("HONEST_PRODUCT_BATCH"));
		return view;
	}

	private class ViewHolder {
		private TextView honesti_title;
		private TextView honesti_barcode;
		private TextView honesti_batch;
	}
}
