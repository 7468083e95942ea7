/*
 * Hosts five tab screens under a bottom radio bar and keeps the bar, the tab indicators and the
 * shared UserInfoManager flags in step. initTab adds the tabs in a fixed order (0 news, 1 search,
 * 2 scan, 3 history, 4 more), and every setCurrentTab call and index switch here relies on that
 * order. Buttons 1 to 3 first drop a ProductInfoActivity from SysApplication's list when the
 * search or history flag is set. A Timer polls the scanIsFront flag and a Handler then selects the
 * scan tab, while onPause and onResume use currentTab and scanFinish to return to the earlier tab
 * after an unfinished scan.
 */
package com.fennetra.tmzs.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.fennetra.tmzs.R;
import com.fennetra.tmzs.util.SysApplication;
import com.fennetra.tmzs.util.UserInfoManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * TabActivity activity
 * 
 */
public class TabMainActivity extends TabActivity {
    /**
     * Process-wide singleton whose flags (scan, scanIsFront, scanFinish, searchStatus,
     * historyStatus) are read and written both here and by other screens, so this activity reacts
     * to what those screens set.
     */
    UserInfoManager userInfoManager = null;
    // 定义TabHost
    private TabHost tabHost;
    /**
     * Assigned in initView; scanTouch, onResume and the tab change listener index its children by
     * tab position, so initView must run before any of them.
     */
    private TabWidget tabWidget;
    // 底部标签单选按钮组
    private RadioGroup main_radiogroup;
    private int currentTab; // 标记当前跳出tab页
    /**
     * Stays null until scanTouch creates it, which is why onDestroy checks it before cancelling.
     */
    private Timer scanTime = null;

    /**
     * A no-argument Handler binds to the looper of the thread that builds the activity, so
     * ScanTask, which runs on the Timer thread, hands the tab switch to this thread through
     * message 0 instead of touching tabHost itself.
     */
    Handler scanIsFrontHand = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 0:
                // Index 2 is the scan tab. The timer is cancelled once the jump is made, so the
                // poll fires the switch a single time.
                tabHost.setCurrentTab(2);
                scanTime.cancel();
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置布局
        setContentView(R.layout.tabmain);
        // init may register listeners that use tabHost before initTab assigns it, because they
        // only fire on later user taps. initView reads tabHost, so initTab must come first.
        init();
        initTab();
        initView();
    }

    // 初始化控件
    private void init() {
        SysApplication.getSysAppInstance().addActivity(this);
        userInfoManager = UserInfoManager.getUIMInstance();
        // Resets the shared flags at start-up. scanIsFront false keeps ScanTask from jumping, and
        // scanFinish true makes the first onResume skip the tab restore.
        userInfoManager.setScanIsFront(false);
        userInfoManager.setScanFinish(true);
        // 判断search activity是否存在
        userInfoManager.setSearchStatus(false);
        userInfoManager.setHistoryStatus(false);
        // 获取RadioGroup控件对象
        main_radiogroup = (RadioGroup) findViewById(R.id.main_radiogroup_);
        // 注册RadioButton事件
        RadioButton RadioButton1 = (RadioButton) this
                .findViewById(R.id.RadioButton1_);

        // Buttons 1 to 3 use click listeners, which fire on every tap, including a repeat tap on
        // the button already checked. Buttons 0 and 4 rely on the checked-change listener below,
        // which fires only when the checked button changes.
        RadioButton1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears the shared scan flag whenever the search tab is chosen.
                userInfoManager.setScan(false);
                // 已存在search activity如果要跳转则移除该search activity
                // Only a product screen on top of the list is removed. A tab root created after it,
                // such as the more tab's, is not.
                if (userInfoManager.isSearchStatus()
                        && SysApplication.getSysAppInstance().getActivity() instanceof ProductInfoActivity) {
                    SysApplication.getSysAppInstance().removeActivity(1);
                }
                tabHost.setCurrentTab(1);
                // Cleared after the switch so the next tap removes nothing unless another screen
                // sets the flag again.
                userInfoManager.setSearchStatus(false);
            }
        });

        RadioButton RadioButton2 = (RadioButton) this
                .findViewById(R.id.RadioButton2_);
        // Targets tab 2 (scan), but like the history button it tests historyStatus before removing
        // a product screen from the top of the list.
        RadioButton2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 已存在History activity则移除
                if (userInfoManager.isHistoryStatus()
                        && SysApplication.getSysAppInstance().getActivity() instanceof ProductInfoActivity) {
                    SysApplication.getSysAppInstance().removeActivity(1);
                }
                tabHost.setCurrentTab(2);
                userInfoManager.setHistoryStatus(false);

            }
        });
        RadioButton RadioButton3 = (RadioButton) this
                .findViewById(R.id.RadioButton3_);
        // Tab 3 is history; historyStatus is reset after the switch so a later tap removes nothing
        // unless the flag is set again.
        RadioButton3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 已存在History activity则移除
                if (userInfoManager.isHistoryStatus()
                        && SysApplication.getSysAppInstance().getActivity() instanceof ProductInfoActivity) {
                    SysApplication.getSysAppInstance().removeActivity(1);
                }
                tabHost.setCurrentTab(3);
                userInfoManager.setHistoryStatus(false);
            }
        });

        // 监听RadioButton改变事件，切换tab
        main_radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only RadioButton0_ and RadioButton4_ are handled here; any other checked id
                // falls through without a tab change, since its click listener already switched.
                switch (checkedId) {
                case R.id.RadioButton0_: // 首页
                    tabHost.setCurrentTab(0);
                    break;

                case R.id.RadioButton4_: // 更多
                    tabHost.setCurrentTab(4);
                    break;
                }

            }
        });
    }

    /**
     * 扫描界面
     */
    private void scanTouch() {
        // Starts a new poll: the first run comes after 1000 ms and then one every 500 ms, until
        // the Handler or onDestroy cancels it.
        scanTime = new Timer();
        scanTime.scheduleAtFixedRate(new ScanTask(), 1000, 500);
        // Every case sets the same tab colour, so each of the indicators 0 to 4 is painted
        // unselected. Children past index 4 keep their colour.
        for (int i = 0; i < tabWidget.getChildCount(); i++) {

            View view = tabWidget.getChildAt(i);
            switch (i) {
            case 0:
                view.setBackgroundColor(this.getResources().getColor(
                        R.color.tab));
                break;
            case 1:
                view.setBackgroundColor(this.getResources().getColor(
                        R.color.tab));
                break;
            case 2:
                view.setBackgroundColor(this.getResources().getColor(
                        R.color.tab));
                break;
            case 3:
                view.setBackgroundColor(this.getResources().getColor(
                        R.color.tab));
                break;
            case 4:
                view.setBackgroundColor(this.getResources().getColor(
                        R.color.tab));
                break;
            default:
                break;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The tab the user leaves from; onResume returns to it after an unfinished scan.
        currentTab = tabHost.getCurrentTab();
        System.out.println("isScan==tabmain==" + userInfoManager.isScan());

    }

    @Override
    protected void onResume() {
        System.out.println("the scan is over");
        // Set false before the check below so the running ScanTask stops asking the Handler for
        // the scan tab.
        userInfoManager.setScanIsFront(false);

        // scanFinish false means a scan was left unfinished. For example, paused on tab 3: the
        // scan indicator is repainted unselected and tab 3 is selected again. Paused on tab 2: the
        // scan indicator is painted selected and no tab switch occurs.
        if (!userInfoManager.isScanFinish()) {
            if (currentTab != 2) {
                View view = tabWidget.getChildAt(2);
                view.setBackgroundColor(this.getResources().getColor(
                        R.color.tab));
                tabHost.setCurrentTab(currentTab);

            } else {
                View view = tabWidget.getChildAt(2);
                view.setBackgroundColor(this.getResources().getColor(
                        R.color.tab_click));
            }

        }
        // Set true after the check so a later resume with no new unfinished scan leaves the
        // current tab alone.
        userInfoManager.setScanFinish(true);

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (scanTime != null) {
            // Stops ScanTask from posting further messages once the activity is gone.
            scanTime.cancel();
        }
    }

    @Override
    protected void onStop() {

        super.onStop();

    }

    /**
     * 
     * 定时任务
     * 
     */
    class ScanTask extends TimerTask {

        @Override
        public void run() {
            System.out.println("this timer is start");
            // Runs on the Timer thread and only sends a message; the Handler does the UI work.
            if (userInfoManager.isScanIsFront()) {
                scanIsFrontHand.sendEmptyMessage(0);

            }
        }
    }

    private void initTab() {

        // The order of the addTab calls below fixes each tab's index. Reordering them would break
        // every setCurrentTab call and index switch in this class.
        tabHost = getTabHost();
        Resources rs = this.getResources();

        TabHost.TabSpec spec_news = tabHost.newTabSpec("news")
                .setIndicator("首页", rs.getDrawable(R.drawable.news))
                .setContent(new Intent().setClass(this, RctdNewsActivity.class));
        tabHost.addTab(spec_news);

        // The search, scan and history tabs start through their own launcher activities with
        // FLAG_ACTIVITY_CLEAR_TOP. The news and more tabs open their screens directly without the
        // flag.
        TabHost.TabSpec spec_manual_input = tabHost
                .newTabSpec("input")
                .setIndicator("搜索", rs.getDrawable(R.drawable.search))
                .setContent(
                        new Intent().setClass(this, GotoSecondTab.class)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        tabHost.addTab(spec_manual_input);

        TabHost.TabSpec spec_scan = tabHost
                .newTabSpec("scan")
                .setIndicator("扫描", rs.getDrawable(R.drawable.scan))
                .setContent(
                        new Intent().setClass(this, GotoThirdTab.class)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        tabHost.addTab(spec_scan);

        TabHost.TabSpec spec_history = tabHost
                .newTabSpec("history")
                .setIndicator("历史", rs.getDrawable(R.drawable.history))
                .setContent(
                        new Intent().setClass(this, GotoFourthTab.class)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        tabHost.addTab(spec_history);

        TabHost.TabSpec spec_more = tabHost
                .newTabSpec("more")
                .setIndicator("更多", rs.getDrawable(R.drawable.more))
                .setContent(new Intent().setClass(this, MoreActivity.class));
        tabHost.addTab(spec_more);

    }

    /**
     * 初始化tab页
     * 
     */
    private void initView() {

        tabWidget = tabHost.getTabWidget();
        // Pulls the tab content up by reducing the TabHost's bottom padding by 5 pixels from its
        // current value.
        tabHost.setPadding(tabHost.getPaddingLeft(), tabHost.getPaddingTop(),
                tabHost.getPaddingRight(), tabHost.getPaddingBottom() - 5);
        // First paint of the indicators: the tab that is current at start-up gets tab_click, and
        // every other tab gets tab. All titles are white.
        for (int i = 0; i < tabWidget.getChildCount(); i++) {

            View view = tabWidget.getChildAt(i);
            TextView textView = (TextView) view
                    .findViewById(android.R.id.title);
            if (tabHost.getCurrentTab() == i) {
                view.setBackgroundColor(this.getResources().getColor(
                        R.color.tab_click));
                textView.setTextColor(Color.WHITE);
            } else {
                view.setBackgroundColor(this.getResources().getColor(
                        R.color.tab));
                textView.setTextColor(Color.WHITE);
            }
        }

        // 设置tab页切换监听
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {

                // Repaints every indicator on each change rather than only the old and new ones,
                // so the colours always match getCurrentTab. Both branches set the same icon per
                // index, so only the background shows which tab is selected.
                for (int i = 0; i < tabWidget.getChildCount(); i++) {

                    View view = tabWidget.getChildAt(i);
                    TextView textView = (TextView) view
                            .findViewById(android.R.id.title);
                    ImageView tab_icon = (ImageView) view
                            .findViewById(android.R.id.icon);
                    if (tabHost.getCurrentTab() == i) {
                        view.setBackgroundColor(TabMainActivity.this
                                .getResources().getColor(R.color.tab_click));
                        textView.setTextColor(Color.WHITE);
                        switch (i) {
                        case 0:
                            tab_icon.setImageDrawable(TabMainActivity.this
                                    .getResources().getDrawable(
                                            R.drawable.news));
                            break;
                        case 1:
                            tab_icon.setImageDrawable(TabMainActivity.this
                                    .getResources().getDrawable(
                                            R.drawable.search));
                            break;
                        case 2:
                            tab_icon.setImageDrawable(TabMainActivity.this
                                    .getResources().getDrawable(R.drawable.scan));
                            break;
                        case 3:
                            tab_icon.setImageDrawable(TabMainActivity.this
                                    .getResources().getDrawable(
                                            R.drawable.history));
                            break;
                        case 4:
                            tab_icon.setImageDrawable(TabMainActivity.this
                                    .getResources().getDrawable(R.drawable.more));
                            break;
                        }
                    } else {

                        view.setBackgroundColor(TabMainActivity.this
                                .getResources().getColor(R.color.tab));
                        textView.setTextColor(Color.WHITE);
                        switch (i) {
                        case 0:
                            tab_icon.setImageDrawable(TabMainActivity.this
                                    .getResources().getDrawable(
                                            R.drawable.news));
                            break;
                        case 1:
                            tab_icon.setImageDrawable(TabMainActivity.this
                                    .getResources().getDrawable(
                                            R.drawable.search));
                            break;
                        case 2:
                            tab_icon.setImageDrawable(TabMainActivity.this
                                    .getResources().getDrawable(R.drawable.scan));
                            break;
                        case 3:
                            tab_icon.setImageDrawable(TabMainActivity.this
                                    .getResources().getDrawable(
                                            R.drawable.history));
                            break;
                        case 4:
                            tab_icon.setImageDrawable(TabMainActivity.this
                                    .getResources().getDrawable(R.drawable.more));
                            break;
                        }
                    }
                }
            }
        });
    }
}
