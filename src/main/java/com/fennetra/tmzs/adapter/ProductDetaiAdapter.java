/*
 * Renders each product detail row as an HTML page inside a WebView. getView parses the row's JSON
 * string into a Segement and builds a style block for the hj_ classes. It then walks the groups,
 * each group's objects and each object's data entries. It writes a heading per group, a heading
 * and a three-column table per object, and a numbered table row per data entry. Text taken from
 * the parsed data goes through htmlText before it enters the markup, and the finished string is
 * handed to the WebView with no base URL.
 */
package com.fennetra.tmzs.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;

import com.fennetra.tmzs.R;
import com.fennetra.tmzs.activity.bean.Data;
import com.fennetra.tmzs.activity.bean.DataDetail;
import com.fennetra.tmzs.activity.bean.Group;
import com.fennetra.tmzs.activity.bean.ProductDetailEntry;
import com.fennetra.tmzs.activity.bean.Segement;
import com.fennetra.tmzs.util.JsonUtil;

import java.util.LinkedList;
import java.util.Map;

public class ProductDetaiAdapter extends BaseAdapter {

	private ProductDetailEntry productDetailEntry;
	private LinkedList<Map<String, String>> linkedList;
	private LayoutInflater mInflater;
	private Context context;

	public ProductDetaiAdapter(Context context,
			ProductDetailEntry productDetailEntry) {
		this.context = context;
		this.productDetailEntry = productDetailEntry;
		this.mInflater = LayoutInflater.from(this.context);
		this.linkedList = this.productDetailEntry.getLinkedList();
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
		ViewHolder holder = null;
		if (view == null) {
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.productdetail_item, null);
			holder.rnewsd_web = (WebView) view.findViewById(R.id.segement);
			view.setTag(holder);
		} else {
			// A recycled row keeps its WebView, and the load at the end replaces whatever page it
			// showed before.
			holder = (ViewHolder) view.getTag();
		}
		Map<String, String> map = linkedList.get(position);

		// The whole row's JSON is read under the key "sgemeng"; when parsing gives null, or the
		// group list is null or empty, the page holds only the style block.
		Segement segement = JsonUtil.parseJsonDataObject(map.get("sgemeng"));
		String str = "<body>";

		// These rules style only the hj_group_box, hj_product and hj_group classes, so hj_pro_box,
		// used below, gets no rule of its own here.
		String tmp = "<style type='text/css'>";
		{

			tmp += ".hj_group_box{";
			tmp += "border-left:solid 1px #ccc;";
			tmp += "border-right:solid 1px #ccc;";
			tmp += "border-bottom:solid 1px #ccc;}";

			tmp += ".hj_product h5{";
			tmp += "font-size:13px;}";

			tmp += ".hj_group h4{";
			tmp += "font-weight:normal;";
			tmp += "border-bottom:solid 2px #85bb3b;}";

			tmp += ".hj_product table{";
			tmp += "border-top:solid 1px #d2d2d2;";
			tmp += "border-right:solid 1px #d2d2d2;";
			tmp += "font-size:12px;}";

			tmp += ".hj_product table th{";
			tmp += "text-align:left;";
			tmp += "border-bottom:solid 1px #d2d2d2;";
			tmp += "border-left:solid 1px #d2d2d2;";
			tmp += "background-color:#ecedef;";
			tmp += "padding-left:6px;";
			tmp += "line-height:26px;}";

			tmp += ".hj_product table td{";
			tmp += "padding-left:6px;";
			tmp += "border-bottom:solid 1px #d2d2d2;";
			tmp += "border-left:solid 1px #d2d2d2;}";
		}
		tmp += "</style>";
		str += tmp;
		str += "<body>";
		if (segement != null && segement.getGroupList() != null
				&& segement.getGroupList().size() > 0) {
			for (int i = 0; i < segement.getGroupList().size(); i++) {
				Group group = segement.getGroupList().get(i);
				str += "<div class='hj_group' >";
				str += "<h4>" + htmlText(group.getName()) + "</h4>";
				str += "";
				// A group's object list may be absent or empty, and such a group still gets its h4
				// heading and the closing divs.
				if (group.getObjectList() != null
						&& group.getObjectList().size() > 0) {
					for (int j = 0; j < group.getObjectList().size(); j++) {
						com.fennetra.tmzs.activity.bean.Object programing = group
								.getObjectList().get(j);
						str += "<div class='hj_pro_box'>";
						str += "<div class='hj_product'>";
						str += "<h5>" + htmlText(programing.getName()) + "</h5>";
						str += "<table width='100%' border='0' cellspacing='0' cellpadding='0'><tr>";
						str += "<th width=15%;'>序号</th>";
						str += "<th width=30%;'>时间</th>";
						str += "<th width=65%>内容</th>";
						str += "</tr>";
						// Rows are numbered from 1 through k + 1, so three data entries give rows
						// 1, 2 and 3 in list order.
						for (int k = 0; k < programing.getDataList().size(); k++) {
							Data data = programing.getDataList().get(k);
							String dataStr = data.getStr();
							// When the object has data details, only the first detail's text is
							// appended to every row's content; for example data "A" and "B" with
							// first detail "x" give "Ax" and "Bx".
							if (programing.getDataDetailList() != null
									&& programing.getDataDetailList().size() > 0) {
								DataDetail dd = programing
										.getDataDetailList().get(0);
								dataStr += dd.getStr();
							}
							str += "<tr>";
							str += "<td>" + (k + 1) + "</td>";
							str += "<td>" + htmlText(data.getDataTime()) + "</td>";
							str += "<td>" + htmlText(dataStr) + "</td>";
							str += "</tr>";
						}
						str += "</table>";
					}
				}
				str += "</div></div></div>";

			}
		}
		str += "<body></html>";
		System.out.println("str==" + str);
		// The page is loaded from the string as text/html decoded as UTF-8.
		holder.rnewsd_web
				.loadDataWithBaseURL(null, str, "text/html", "utf-8", null);
		return view;
	}

	/**
	 * String.valueOf turns null into the text "null" before escaping. htmlEncode escapes
	 * characters such as < and &, so "a<b" becomes "a&lt;b" and field values stay text, not
	 * markup.
	 */
	private static String htmlText(java.lang.Object value) {
		return TextUtils.htmlEncode(String.valueOf(value));
	}

	private class ViewHolder {
		private WebView rnewsd_web;
	}
}
