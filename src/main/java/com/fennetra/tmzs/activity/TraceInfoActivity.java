/*
 * Shows the trace data for one product batch, split into three sections: production, inspection
 * and product flow. The starting intent supplies a JSON string plus a product code and batch.
 * initView parses the JSON once into three lists kept on a TraceInfoEntry, and xx_flag (0, 1 or 2)
 * records which section is chosen. The three header panels set that flag, restyle themselves and
 * rebind the list through initListView, and a row tap opens the matching detail screen with fields
 * taken from that row. The back button and the back key both remove this screen from
 * SysApplication's list and finish it.
 */
package com.fennetra.tmzs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fennetra.tmzs.R;
import com.fennetra.tmzs.activity.bean.TraceInfoEntry;
import com.fennetra.tmzs.adapter.Trace_ProductInfoAdatper;
import com.fennetra.tmzs.util.JsonUtil;
import com.fennetra.tmzs.util.SysApplication;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * 
 * TraceInfoActivity 追溯信息
 * 
 */
public class TraceInfoActivity extends PublicActivity {

    // 标题
    private TextView ti_title;
    /**
     * One message view shared by all three sections; its text is replaced with the no-data message
     * of whichever section is chosen.
     */
    private TextView ti_no_data;
    // 第三个标题
    private TextView ti_three_title;
    // 返回按钮
    private Button ti_btn_back;
    // ListView
    private ListView ti_list;
    // 存放所有信息
    private TraceInfoEntry traceInfoEntry;

    private LinearLayout ti_info;
    /**
     * These three header panels act as section tabs: the chosen one gets panel_title and the other
     * two get panel_title_gray.
     */
    private LinearLayout ti_check_bg;
    private LinearLayout ti_product_bg;
    private LinearLayout ti_flow_bg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.initUtil(this, this);
        setContentView(R.layout.traceinfo);

        // The order matters: init reads the extras into traceInfoEntry, initView parses them into
        // the three lists, and initListView then binds the default production section using those
        // lists.
        init();
        initView();
        initListView();
    }

    private void init() {
        traceInfoEntry = new TraceInfoEntry();
        // xx_flag 0 makes production the section shown first.
        traceInfoEntry.setPc_flag(true);
        traceInfoEntry.setXx_flag(0);// 表示产品
        Bundle bundle = new Bundle();
        // getExtras returns null when the intent carries no extras, and the getString calls below
        // would then throw, so callers must always pass data, productCode and batch.
        bundle = this.getIntent().getExtras();
        traceInfoEntry.setData(bundle.getString("data"));
        traceInfoEntry.setProductCode(bundle.getString("productCode"));
        traceInfoEntry.setBatch(bundle.getString("batch"));
        ti_info = (LinearLayout) findViewById(R.id.ti_info_);
        ti_check_bg = (LinearLayout) findViewById(R.id.ti_check_bg_);
        ti_product_bg = (LinearLayout) findViewById(R.id.ti_product_bg_);
        ti_flow_bg = (LinearLayout) findViewById(R.id.ti_productFlow_bg_);
        ti_title = (TextView) findViewById(R.id.ti_title_);
        ti_three_title = (TextView) findViewById(R.id.ti_three_title_);
        ti_no_data = (TextView) findViewById(R.id.ti_no_data_);
        ti_btn_back = (Button) findViewById(R.id.ti_btn_back_);
        ti_list = (ListView) findViewById(R.id.ti_list_);

        // 追溯详情按钮
        ti_product_bg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting xx_flag comes first because initListView and the item click listener
                // read it to decide which list to use.
                traceInfoEntry.setXx_flag(0);
                if (traceInfoEntry.getXx_flag() == 0) {// 追溯
                    ti_product_bg.setBackgroundResource(R.drawable.panel_title);
                    ti_check_bg
                            .setBackgroundResource(R.drawable.panel_title_gray);
                    ti_flow_bg
                            .setBackgroundResource(R.drawable.panel_title_gray);
                    ti_title.setText("生产数据");
                    ti_three_title.setText("追溯环节名称");
                    // 验证有无数据
                    if (traceInfoEntry.getData() == null
                            || traceInfoEntry.getData() == ""
                            || traceInfoEntry.getData().equals("")) {
                        ti_no_data.setVisibility(View.VISIBLE);
                        ti_no_data.setText("无相关生产数据");
                    } else {
                        initListView();
                    }
                }
            }
        });
        // 质检分析
        ti_check_bg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                traceInfoEntry.setXx_flag(1);
                if (traceInfoEntry.getXx_flag() == 1) {// 检验
                    ti_check_bg.setBackgroundResource(R.drawable.panel_title);
                    ti_product_bg
                            .setBackgroundResource(R.drawable.panel_title_gray);
                    ti_flow_bg
                            .setBackgroundResource(R.drawable.panel_title_gray);
                    ti_title.setText("检验数据");
                    ti_three_title.setText("检验名称");
                    // 验证有无数据
                    if (traceInfoEntry.getData() == null
                            || traceInfoEntry.getData() == ""
                            || traceInfoEntry.getData().equals("")) {
                        ti_no_data.setVisibility(View.VISIBLE);
                        ti_no_data.setText("无相关检验数据");
                    } else {
                        initListView();
                    }
                }
            }
        });
        // 产品流向
        ti_flow_bg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                traceInfoEntry.setXx_flag(2);
                if (traceInfoEntry.getXx_flag() == 2) {// 物流
                    ti_flow_bg.setBackgroundResource(R.drawable.panel_title);
                    ti_product_bg
                            .setBackgroundResource(R.drawable.panel_title_gray);
                    ti_check_bg
                            .setBackgroundResource(R.drawable.panel_title_gray);
                    ti_title.setText("产品流向数据");
                    ti_three_title.setText("产品流向");
                    // 验证有无数据
                    if (traceInfoEntry.getData() == null
                            || traceInfoEntry.getData() == ""
                            || traceInfoEntry.getData().equals("")) {
                        ti_no_data.setVisibility(View.VISIBLE);
                        ti_no_data.setText("无相关产品流向数据");
                    } else {
                        initListView();
                    }
                }
            }
        });
        // 返回按钮监听
        ti_btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same pair of steps as the back key: drop this screen from SysApplication's list,
                // then finish.
                SysApplication.getSysAppInstance().removeActivity();
                TraceInfoActivity.this.finish();
            }
        });

        ti_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {
                // arg2 is the tapped row's position and indexes the chosen section's list. For
                // example, the third row in the inspection section reads
                // getLinkedList_check().get(2), and its CHECK_REPORT_GUID is sent as
                // check_report_guid. If that list is empty, the detail screen still starts, but
                // with an empty bundle.
                Map<String, String> map = new HashMap<String, String>();
                if (traceInfoEntry.getXx_flag() == 0) {// 追溯详情
                    Intent intent = new Intent(TraceInfoActivity.this,
                            ProductDetailActivity.class);
                    Bundle bundle = new Bundle();
                    if (traceInfoEntry.getLinkedList_product().size() > 0) {
                        map = traceInfoEntry.getLinkedList_product().get(arg2);
                        bundle.putString("trace_key_name",
                                map.get("trace_key_name"));
                        bundle.putString("trace_key_guid",
                                map.get("trace_key_guid"));
                        bundle.putString("productCode",
                                traceInfoEntry.getProductCode());
                        bundle.putString("batch", traceInfoEntry.getBatch());
                    }
                    intent.putExtras(bundle);
                    TraceInfoActivity.this.startActivity(intent);
                } else if (traceInfoEntry.getXx_flag() == 1) {// 检验详情
                    Intent intent = new Intent(TraceInfoActivity.this,
                            CheckDetailActivity.class);
                    Bundle bundle = new Bundle();
                    if (traceInfoEntry.getLinkedList_check().size() > 0) {
                        map = traceInfoEntry.getLinkedList_check().get(arg2);

                        // Inspection rows use upper-case keys, which are sent under lower-case
                        // extra names.
                        bundle.putString("check_model_name",
                                map.get("CHECK_MODEL_NAME"));
                        bundle.putString("check_report_guid",
                                map.get("CHECK_REPORT_GUID"));
                        bundle.putString("productCode",
                                traceInfoEntry.getProductCode());
                        bundle.putString("batch", traceInfoEntry.getBatch());
                    }
                    intent.putExtras(bundle);
                    TraceInfoActivity.this.startActivity(intent);
                } else if (traceInfoEntry.getXx_flag() == 2) {// 流向详情
                    Intent intent = new Intent(TraceInfoActivity.this,
                            FlowDetailActivity.class);
                    Bundle bundle = new Bundle();
                    if (traceInfoEntry.getLinkedList_flow().size() > 0) {
                        map = traceInfoEntry.getLinkedList_flow().get(arg2);

                        bundle.putString("flow_id", map.get("flow_id"));
                        bundle.putString("flow_state", map.get("flow_state"));
                        // The row's sale_date is sent under the name flow_date.
                        bundle.putString("flow_date", map.get("sale_date"));
                        bundle.putString("productCode",
                                traceInfoEntry.getProductCode());
                        bundle.putString("batch", traceInfoEntry.getBatch());
                    }
                    intent.putExtras(bundle);
                    TraceInfoActivity.this.startActivity(intent);
                }
            }
        });

    }

    /**
     * 解析json数据
     * 
     */
    private void initView() {
        // Parses the JSON string into top-level fields. The productInfos, checkInfos and flows
        // fields are each parsed into a list of row maps and stored on traceInfoEntry for
        // initListView, the adapter and the row taps.
        Map<String, String> map = JsonUtil.parseJsonData(traceInfoEntry.getData());

        // 生产数据
        LinkedList<Map<String, String>> linkedList_product = JsonUtil.parseJsonDataArray(map
                .get("productInfos"));
        traceInfoEntry.setLinkedList_product(linkedList_product);
        // 检验数据
        LinkedList<Map<String, String>> linkedList_check = JsonUtil.parseJsonDataArray(map.get("checkInfos"));
        traceInfoEntry.setLinkedList_check(linkedList_check);
        // 流向数据
        LinkedList<Map<String, String>> linkedList_flow = JsonUtil.parseJsonDataArray(map.get("flows"));
        traceInfoEntry.setLinkedList_flow(linkedList_flow);
    }

    /**
     * 解析ListView所需数据并绑定
     * 
     */
    private void initListView() {
        // Checks only the list of the chosen section. For example, with xx_flag 1 and an empty
        // inspection list, the list is hidden and the inspection no-data message is shown, even
        // when the other sections have rows.
        if (traceInfoEntry.getXx_flag() == 0
                && traceInfoEntry.getLinkedList_product().size() <= 0) {
            ti_no_data.setVisibility(View.VISIBLE);
            ti_no_data.setText("无相关生产数据");
            ti_list.setVisibility(View.GONE);
        } else if (traceInfoEntry.getXx_flag() == 1
                && traceInfoEntry.getLinkedList_check().size() <= 0) {
            ti_no_data.setVisibility(View.VISIBLE);
            ti_no_data.setText("无相关检验数据");
            ti_list.setVisibility(View.GONE);
        } else if (traceInfoEntry.getXx_flag() == 2
                && traceInfoEntry.getLinkedList_flow().size() <= 0) {
            ti_no_data.setVisibility(View.VISIBLE);
            ti_no_data.setText("无相关产品流向数据");
            ti_list.setVisibility(View.GONE);
        } else {
            ti_no_data.setVisibility(View.GONE);
            ti_list.setVisibility(View.VISIBLE);
            // Each bind clears the list's child views and creates a new adapter over the whole
            // traceInfoEntry.
            ti_list.removeAllViewsInLayout();
            Trace_ProductInfoAdatper adapter = new Trace_ProductInfoAdatper(
                    traceInfoEntry, this);
            ti_list.setAdapter(adapter);
        }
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
        // Consuming the key press stops the default back handling, so the back action runs once,
        // on release, in onKeyUp.
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回事件

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回事件
            // 移除最上层Activity
            SysApplication.getSysAppInstance().removeActivity();
            TraceInfoActivity.this.finish();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
