/*
 * Shows a product's trace record as one list per stage: supplier, logistics, retail and
 * inspection. The record arrives as a JSON string in the "data" extra. onCreate runs init,
 * initView and initListView in that order. init stores the raw string and wires the views,
 * initView parses it into four lists held on the shared TraceInfoForBarcodeEntry, and initListView
 * sets the no-data hint and rebuilds the adapter from that entry. The entry's status flag names
 * the selected stage; each stage panel's click handler changes it and redraws, and both the back
 * button and the back key leave through the same two calls.
 */
package com.fennetra.tmzs.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fennetra.tmzs.R;
import com.fennetra.tmzs.activity.bean.TraceInfoForBarcodeEntry;
import com.fennetra.tmzs.adapter.TraceInfoForBarcodeAdapter;
import com.fennetra.tmzs.util.JsonUtil;
import com.fennetra.tmzs.util.SysApplication;

import java.util.LinkedList;
import java.util.Map;

public class TraceInfoForBarcodeActivity extends PublicActivity {

    private TextView tifb_title;// 标题
    private TextView tifb_no_data;// 提示控件
    private Button tifb_btn_back;// 返回按钮
    private ListView tifb_list;// 列表
    /**
     * Stage panels: the selected one gets panel_title as its background and the other three get
     * panel_title_gray.
     */
    private LinearLayout tifb_supplyInfos;// 厂商状态层
    private LinearLayout tifb_logisticsInfos;// 物流状态层
    private LinearLayout tifb_retailInfos;// 零售状态层

    private LinearLayout tifb_inspectionInfos;// 检验状态层

    /**
     * Replaced by a new instance on every initListView call.
     */
    private TraceInfoForBarcodeAdapter adapter;// 适配器

    /**
     * Holds the raw JSON, the four parsed stage lists and the status flag; the adapter receives
     * this whole object rather than a single list.
     */
    private TraceInfoForBarcodeEntry traceInfoForBarcodeEntry;// 实体类

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        super.initUtil(this, TraceInfoForBarcodeActivity.this);

        setContentView(R.layout.traceinfoforbarcode);

        // Order matters: initView parses the string that init stores, and initListView reads the
        // lists that initView sets.
        init();// 初始化对象

        initView();// 初始化数据

        initListView();// 初始化列表
	}

    private void init(){
    	traceInfoForBarcodeEntry = new TraceInfoForBarcodeEntry();
    	// The supplier panel is the starting selection, so its list is the first one initListView
    	// checks and shows.
    	traceInfoForBarcodeEntry.setStatus_flag("supplyInfos");
    	
		Bundle bundle = getIntent().getExtras();
		
    	// The raw string stays on the entry so each panel click can check whether any data arrived
    	// at all.
    	traceInfoForBarcodeEntry.setData(bundle.getString("data"));
		
		tifb_supplyInfos = (LinearLayout) findViewById(R.id.tifb_supplyInfos_);
		tifb_logisticsInfos = (LinearLayout) findViewById(R.id.tifb_logisticsInfos_);
		tifb_retailInfos = (LinearLayout) findViewById(R.id.tifb_retailInfos_);
		tifb_inspectionInfos=(LinearLayout)findViewById(R.id.tifb_inspectionInfos_);
		tifb_title = (TextView) findViewById(R.id.tifb_title_);
		tifb_no_data = (TextView) findViewById(R.id.tifb_no_data_);
		tifb_btn_back = (Button) findViewById(R.id.tifb_btn_back_);
		tifb_list = (ListView) findViewById(R.id.tifb_list_);

		tifb_retailInfos.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Clicking the panel that is already selected does nothing; otherwise the flag,
				// highlight and title switch before the list is rebuilt, since initListView reads
				// the new flag.
				if(!traceInfoForBarcodeEntry.getStatus_flag().equals("retailInfos")){
					traceInfoForBarcodeEntry.setStatus_flag("retailInfos");
					tifb_retailInfos.setBackgroundResource(R.drawable.panel_title);
					tifb_logisticsInfos.setBackgroundResource(R.drawable.panel_title_gray);
					tifb_supplyInfos.setBackgroundResource(R.drawable.panel_title_gray);

					tifb_inspectionInfos.setBackgroundResource(R.drawable.panel_title_gray);
					tifb_title.setText("零售阶段");
					// Visibility 0 is View.VISIBLE. With no data, the "no data" hint is shown and
					// no list is built.
					if (traceInfoForBarcodeEntry.getData()==null || traceInfoForBarcodeEntry.getData()=="" || traceInfoForBarcodeEntry.getData().equals("")){
						tifb_no_data.setVisibility(View.VISIBLE);
					} else {
						initListView();
					}
				}
			}});

		tifb_logisticsInfos.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Same pattern as the retail panel, for the logistics stage.
				if(!traceInfoForBarcodeEntry.getStatus_flag().equals("logisticsInfos")){
					traceInfoForBarcodeEntry.setStatus_flag("logisticsInfos");
					tifb_logisticsInfos.setBackgroundResource(R.drawable.panel_title);
					tifb_retailInfos.setBackgroundResource(R.drawable.panel_title_gray);
					tifb_supplyInfos.setBackgroundResource(R.drawable.panel_title_gray);

					tifb_inspectionInfos.setBackgroundResource(R.drawable.panel_title_gray);
					tifb_title.setText("物流阶段");
					// This checks the raw string, not the parsed logistics list; when it is null
					// or empty only the hint is made visible and the list is left as it was.
					if (traceInfoForBarcodeEntry.getData()==null || traceInfoForBarcodeEntry.getData()=="" || traceInfoForBarcodeEntry.getData().equals("")){
						tifb_no_data.setVisibility(View.VISIBLE);
					} else {
						initListView();
					}
				}
			}});

		tifb_supplyInfos.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Same pattern, for the supplier stage.
				if(!traceInfoForBarcodeEntry.getStatus_flag().equals("supplyInfos")){
					traceInfoForBarcodeEntry.setStatus_flag("supplyInfos");
					tifb_supplyInfos.setBackgroundResource(R.drawable.panel_title);
					tifb_retailInfos.setBackgroundResource(R.drawable.panel_title_gray);
					tifb_logisticsInfos.setBackgroundResource(R.drawable.panel_title_gray);

					tifb_inspectionInfos.setBackgroundResource(R.drawable.panel_title_gray);
					tifb_title.setText("厂商阶段");
					if (traceInfoForBarcodeEntry.getData()==null || traceInfoForBarcodeEntry.getData()=="" || traceInfoForBarcodeEntry.getData().equals("")){
						tifb_no_data.setVisibility(View.VISIBLE);
					} else {
						initListView();
					}
				}
			}});

         //检验信息层的面板按钮回调事件
		tifb_inspectionInfos.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Same pattern, for the inspection stage.
				if(!traceInfoForBarcodeEntry.getStatus_flag().equals("inspectionInfos")){
					traceInfoForBarcodeEntry.setStatus_flag("inspectionInfos");
					tifb_inspectionInfos.setBackgroundResource(R.drawable.panel_title);
					tifb_retailInfos.setBackgroundResource(R.drawable.panel_title_gray);
					tifb_supplyInfos.setBackgroundResource(R.drawable.panel_title_gray);
					tifb_logisticsInfos.setBackgroundResource(R.drawable.panel_title_gray);
					tifb_title.setText("检验阶段");
					if (traceInfoForBarcodeEntry.getData()==null || traceInfoForBarcodeEntry.getData()=="" || traceInfoForBarcodeEntry.getData().equals("")){
						tifb_no_data.setVisibility(View.VISIBLE);
					} else {
						initListView();
					}
				}
			}});




		tifb_btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Same exit sequence as releasing the back key in onKeyUp.
				SysApplication.getSysAppInstance().removeActivity();
				finish();
			}});

		tifb_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			}

		});
	}

    private void initView(){
    	
    	// The top-level object is parsed once, then the value under each stage key is parsed as an
    	// array of records, each record a string-to-string map.
    	Map<String, String> traceInfoForBarCodeMap = JsonUtil.parseJsonData(traceInfoForBarcodeEntry.getData());
    	
    	LinkedList<Map<String, String>> linkedList_supplyInfos = JsonUtil.parseJsonDataArray(traceInfoForBarCodeMap.get("supplyInfos"));
    	traceInfoForBarcodeEntry.setLinkedList_supplyInfos(linkedList_supplyInfos);
    	
    	LinkedList<Map<String, String>> linkedList_logisticsInfos = JsonUtil.parseJsonDataArray(traceInfoForBarCodeMap.get("logisticsInfos"));
    	traceInfoForBarcodeEntry.setLinkedList_logisticsInfos(linkedList_logisticsInfos);

    	LinkedList<Map<String, String>> linkedList_retailInfos = JsonUtil.parseJsonDataArray(traceInfoForBarCodeMap.get("retailInfos"));
    	traceInfoForBarcodeEntry.setLinkedList_retailInfos(linkedList_retailInfos);


    	LinkedList<Map<String, String>> linkedList_inspectionInfos = JsonUtil.parseJsonDataArray(traceInfoForBarCodeMap.get("inspectionInfos"));
    	traceInfoForBarcodeEntry.setLinkedList_inspectionInfos(linkedList_inspectionInfos);

    }

    private void initListView(){
    	// Only the list of the currently flagged stage is checked: when it is null or has no
    	// elements the hint reads "无相关数据", otherwise the hint is hidden. For example, with the
    	// flag "retailInfos" and an empty retail list, the third branch shows the hint even if the
    	// supplier list has records.
    	if (traceInfoForBarcodeEntry.getStatus_flag().equals("supplyInfos")
    			&& ( traceInfoForBarcodeEntry.getLinkedList_supplyInfos()==null
    					|| traceInfoForBarcodeEntry.getLinkedList_supplyInfos().size()<=0 )) {
    		tifb_no_data.setVisibility(View.VISIBLE);
    		tifb_no_data.setText("无相关数据");
    	} else if (traceInfoForBarcodeEntry.getStatus_flag().equals("logisticsInfos")
    			&& ( traceInfoForBarcodeEntry.getLinkedList_logisticsInfos()==null
    					|| traceInfoForBarcodeEntry.getLinkedList_logisticsInfos().size()<=0 )) {
    		tifb_no_data.setVisibility(View.VISIBLE);
    		tifb_no_data.setText("无相关数据");
    	} else if (traceInfoForBarcodeEntry.getStatus_flag().equals("retailInfos")
    			&& ( traceInfoForBarcodeEntry.getLinkedList_retailInfos()==null
    					|| traceInfoForBarcodeEntry.getLinkedList_retailInfos().size()<=0 )) {
    		tifb_no_data.setVisibility(View.VISIBLE);
    		tifb_no_data.setText("无相关数据");
    	} else if (traceInfoForBarcodeEntry.getStatus_flag().equals("inspectionInfos")
    			&& ( traceInfoForBarcodeEntry.getLinkedList_inspectionInfos()==null
    					|| traceInfoForBarcodeEntry.getLinkedList_inspectionInfos().size()<=0 )) {
    		tifb_no_data.setVisibility(View.VISIBLE);
    		tifb_no_data.setText("无相关数据");
    	} else {
    		tifb_no_data.setVisibility(View.GONE);
    	}
    	// The adapter is rebuilt and set in every case, including the no-data branches.
    	adapter = new TraceInfoForBarcodeAdapter(traceInfoForBarcodeEntry, TraceInfoForBarcodeActivity.this);
    	tifb_list.setAdapter(adapter);
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming back on press skips super.onKeyDown for that key, so leaving the screen is
        // handled only in onKeyUp.
        return keyCode == KeyEvent.KEYCODE_BACK ? true : super.onKeyDown(keyCode,
                event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Releasing back removes this activity through SysApplication and finishes, the
                // same two calls as the on-screen back button; other keys get the default
                // handling.
                SysApplication.getSysAppInstance().removeActivity();
                finish();
                result = true;
                break;

            default:
                result = super.onKeyUp(keyCode, event);
        }
        return result;
    }
}
