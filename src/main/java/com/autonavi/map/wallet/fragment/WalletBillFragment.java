/*
 * Shows a paged list of wallet bill statements that can be filtered by status or by source through
 * three tabs and two dropdown grids of four cells per row. onViewCreated wires the views, builds
 * the fixed status grid and the list adapter, then opens the total tab or the status tab from the
 * fragment arguments. Tab clicks and grid cell clicks update the filter indices
 * mStatusGridTableIdx and mSourceGridTableIdx and call getBillStatementList. RequestCallback
 * parses each response, refreshes the source list, adds month headings, appends the page to
 * mStatements and ends in updateUI, which rebuilds the source grid. mStatements and
 * mSourceSelectItems are shared with the adapter and only changed in place, and mNextPage is
 * shared between the pull handlers, the tabs and the callback.
 */
package com.autonavi.map.wallet.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.autonavi.common.CC;
import com.autonavi.common.Callback;
import com.autonavi.common.utils.Logs;
import com.autonavi.common.utils.ToastHelper;
import com.autonavi.map.core.LocationMode;
import com.autonavi.map.fragmentcontainer.NodeFragment;
import com.autonavi.map.fragmentcontainer.NodeFragmentBundle;
import com.autonavi.map.wallet.WalletNetManager;
import com.autonavi.map.wallet.adapter.WalletBillListAdapter;
import com.autonavi.map.wallet.model.WalletBillSource;
import com.autonavi.map.wallet.model.WalletBillStatement;
import com.autonavi.map.wallet.model.WalletBillStatus;
import com.autonavi.map.wallet.net.BillStatementListRequestParser;
import com.autonavi.minimap.life.widget.pullToRefresh.PullToRefreshBase;
import com.autonavi.minimap.life.widget.pullToRefresh.PullToRefreshListView;
import com.autonavi.sdk.log.LogManager;
import com.autonavi.user.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账单明细页面
 * 
 */
public class WalletBillFragment extends NodeFragment implements
        LocationMode.LocationNone, PullToRefreshBase.OnRefreshListener2<ListView>,
        View.OnClickListener {
    /**
     * Log tag used by the request callback's debug output.
     */
    public static final String TAG = "WalletBillFragment";
    
    /**
     * Argument key read in onViewCreated; a WalletBillStatus stored under it opens the page on the
     * status tab with that status already chosen.
     */
    public static final String KEY_BILL_STATUS = "status";

    /** pull to refresh list view */
    private PullToRefreshListView mPullRefreshListView;
    /** 列表视图 */
    private ListView mListView;
    /** 账单列表适配器*/
    private WalletBillListAdapter mListAdapter;
    /** 空列表视图 */
    private RelativeLayout mEmptyView;

    /** 全部*/
    private static final int NOT_SELECTED = 0;
    /** 下啦表格选择 下标 */
    private int mStatusGridTableIdx = NOT_SELECTED;
    /** 下啦表格选择 下标 */
    private int mSourceGridTableIdx = NOT_SELECTED;

    /** 对账单状态列表*/
    private static final String[] BILL_STATUS = { "全部", "对账中", "可提现", "提现中", "提现失败", "已提现", "冻结中" };
    /** 账单列表 */
    private ArrayList<WalletBillStatement> mStatements;
    /** 下拉选择菜单项:来源列表 */
    private List<WalletBillSource> mSourceSelectItems;
    /** 回调句柄 */
    private Callback.Cancelable mRequestCallback = null;
    /** 是第一页*/
    private static final int FIRST_PAGE = 1;
    /** 下一页的页号 */
    private int mNextPage;

    // 临时保存的日期分组 -- 月
    private int mTempMonth;
    // 临时保存的日期分组 -- 年
    private int mTempYear;

    /**
     * Container for the status dropdown; genStatusSelectGridTable appends its rows once, during
     * onViewCreated.
     */
    private LinearLayout mStatusSelectionTable;
    /**
     * Container for the source dropdown; genSourceSelectGridTable clears and rebuilds it after
     * every response, because the source list comes from the server.
     */
    private LinearLayout mSourceSelectionTable;

    /**
     * 当前激活Tab的index
     * 0: 总账单
     * 1: 对账单状态
     * 2: 来源对账单
     */
    private int mCurTabIdx = NOT_SELECTED;

    /**
     * Tip banner filled from the response's tip message; it is hidden on every tab click and
     * whenever the message is empty.
     */
    private TextView mTipInfoTv;

    /**
     * Underlines under the three tab headers; every tabClick branch that switches tabs shows one
     * of them and hides the other two.
     */
    private View mTotalBotLine;

    private View mStatusBotLine;

    private View mSourceBotLine;

    /**
     * Tab headers; onClick matches them by identity and calls tabClick with 2 for source, 1 for
     * status and 0 for total.
     */
    private RelativeLayout mWalletBillSourceRl;

    private RelativeLayout mWalletBillStatusRl;

    private RelativeLayout mWalletBillTotalRl;
    
    /**
     * Tab labels; the active one turns blue, and the status and source labels show the chosen
     * item's name after a grid selection.
     */
    private TextView mTotalTv;
    
    private TextView mStatusTv;
    
    private TextView mSourceTv;
    
    /**
     * Each arrow points up while its dropdown is open and down otherwise.
     */
    private ImageView mStatusArrow;
    
    private ImageView mSourceArrow;

    /**
     * Overlay shown while a dropdown is open; tapping it closes the visible table, and the dismiss
     * methods and updateUI hide it again.
     */
    private View mTransparentView;

    /**
     * One status grid entry: id holds its position as a string and name its label.
     */
    public static class SelectionTableItem {
        String id;
        String name;
    }

    /** 对账单状态列表*/
    private SelectionTableItem[] mStatusSelectItems;

    /**
     * Tag put on each filled grid cell so onClick can tell which table was tapped and where: x is
     * the row, y the column, and the item index is x*4+y.
     */
    private class SelectItemViewTag {
        String tabName;
        int x;
        int y;
    }

    /** 对账单状态选择列表项Text Views */
    private ArrayList<TextView> mStatusTvList = new ArrayList<TextView>();

    /** 对账单来源选择列表项Text Views */
    private ArrayList<TextView> mSourceTvList = new ArrayList<TextView>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflates the page layout with no parent view.
        return inflater.inflate(R.layout.wallet_bill_layout, null);
    }

    /**
     * The order matters: initView finds the tables and labels, the status items must exist before
     * their grid is built, and the lists and adapter must exist before a tab click can start a
     * request or read mSourceSelectItems.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);

        // 生成对账单状态条目
        genStatusItems();
        // 生成对账单状态下拉表格
        genStatusSelectGridTable();

        // These two lists are handed to the adapter and are later only cleared and refilled in
        // place by the callback, updateSourceList and handleNetworkError, so the adapter keeps
        // seeing the current data.
        mStatements = new ArrayList<WalletBillStatement>();
        mSourceSelectItems = new ArrayList<WalletBillSource>();
        mListAdapter = new WalletBillListAdapter(getContext(), mStatements, mSourceSelectItems);
        mListView.setAdapter(mListAdapter);

        // 处理默认状态选择
        NodeFragmentBundle bundle = getNodeFragmentArguments();
        // The status argument's ordinal is used directly as the status grid index, so the
        // WalletBillStatus constant order must match BILL_STATUS; an ordinal of 7 or more
        // highlights no cell and is ignored by gridTableItemSelection, so no request is made.
        if (null != bundle) {
            Object status = bundle.get(KEY_BILL_STATUS);
            if (null != status  && status instanceof WalletBillStatus) {
                mStatusGridTableIdx = ((WalletBillStatus)status).ordinal();
            }
        }
        // With no preset status, tabClick(0) makes the only request, since gridTableItemSelection
        // has no case for tab 0; otherwise the status dropdown opens and selecting the preset item
        // closes it and requests that status.
        if (mStatusGridTableIdx == NOT_SELECTED) {
            tabClick(0);
            gridTableItemSelection(mCurTabIdx, 0);
        }else{
            tabClick(1);
            // The selection hides the table but leaves the overlay shown and pulling disabled;
            // updateUI resets both when the response arrives.
            gridTableItemSelection(1, mStatusGridTableIdx);
        }
    }

    /**
     * Rebuilds the source dropdown from mSourceSelectItems, four cells per row. Rows are removed
     * first because this runs after every response, and with no sources the table is left empty.
     */
    private void genSourceSelectGridTable() {
        mSourceSelectionTable.removeAllViews();

        if (null == mSourceSelectItems || mSourceSelectItems.size() <= 0) {
            return;
        }
        // Row count is size/4 rounded up: 5 sources give 5/4+1 = 2 rows, 8 sources give exactly 2.
        int line_num = 0;
        if (mSourceSelectItems.size() % 4 == 0) {
            line_num = mSourceSelectItems.size() / 4;
        } else {
            line_num = mSourceSelectItems.size() / 4 + 1;
        }
        int item_count = 0;
        // Every row adds all four of its cells, blank ones included, so a position in
        // mSourceTvList equals the item index x*4+y; tabClick relies on this when it recolors
        // cells by item index.
        mSourceTvList.clear();
        View select_item_view = null;
        for (int i = 0; i < line_num; i++) {
            select_item_view = LayoutInflater.from(getContext()).inflate(R.layout.wallet_bill_select_item_layout, null);
            LinearLayout select_item_line_ll = (LinearLayout) select_item_view.findViewById(R.id.select_item_line_ll);

            TextView[] select_item_tv_array = new TextView[4];
            select_item_tv_array[0] = (TextView)select_item_line_ll.findViewById(R.id.wallet_select_item_x_0);
            mSourceTvList.add(select_item_tv_array[0]);
            select_item_tv_array[1] = (TextView)select_item_line_ll.findViewById(R.id.wallet_select_item_x_1);
            mSourceTvList.add(select_item_tv_array[1]);
            select_item_tv_array[2] = (TextView)select_item_line_ll.findViewById(R.id.wallet_select_item_x_2);
            mSourceTvList.add(select_item_tv_array[2]);
            select_item_tv_array[3] = (TextView)select_item_line_ll.findViewById(R.id.wallet_select_item_x_3);
            mSourceTvList.add(select_item_tv_array[3]);

            // Cells are blanked first so the unused cells of the last row show no text.
            for (TextView view:select_item_tv_array) {
                view.setText("");
            }

            // Loops over the row layout's children and indexes the four-element cell array by the
            // same j, so each row layout is expected to hold exactly four children in the order of
            // the four text views.
            for (int j = 0; j < select_item_line_ll.getChildCount(); j++) {
                SelectItemViewTag sivt = new SelectItemViewTag();
                sivt.tabName = "source";
                sivt.x = i;
                sivt.y = j;
                select_item_line_ll.getChildAt(j).setTag(sivt);
                select_item_line_ll.getChildAt(j).setOnClickListener(this);
                
                // Index i*4+j walks the list row by row, so row 1, column 2 is item 6.
                select_item_tv_array[j].setText(mSourceSelectItems.get(i*4 + j).getName());
                
                item_count++;
                // Stops once every item has a cell, so the remaining cells in the last row get no
                // tag and no click listener.
                if(item_count == mSourceSelectItems.size()){
                    break;
                }
            }

            // Only the last row drops its bottom divider.
            if(i == line_num-1){
                select_item_view.findViewById(R.id.select_item_divider).setVisibility(View.GONE);  
            }

            mSourceSelectionTable.addView(select_item_view);
        }
    }

    /**
     * Same layout as the source grid, but over the fixed status items and without clearing the
     * table first; with 7 statuses, 7%4 = 3, so there are 2 rows and the second row has one blank
     * cell.
     */
    private void genStatusSelectGridTable() {
        if (null == mStatusSelectItems || mStatusSelectItems.length <= 0) {
            return;
        }
        int line_num = 0;
        if (mStatusSelectItems.length % 4 == 0) {
            line_num = mStatusSelectItems.length / 4;
        } else {
            line_num = mStatusSelectItems.length / 4 + 1;
        }
        int item_count = 0;
        mStatusTvList.clear();
        View select_item_view = null;
        for (int i = 0; i < line_num; i++) {
            select_item_view = LayoutInflater.from(getContext()).inflate(R.layout.wallet_bill_select_item_layout, null);
            LinearLayout select_item_line_ll = (LinearLayout) select_item_view.findViewById(R.id.select_item_line_ll);

            TextView[] select_item_tv_array = new TextView[4];
            select_item_tv_array[0] = (TextView)select_item_line_ll.findViewById(R.id.wallet_select_item_x_0);
            mStatusTvList.add(select_item_tv_array[0]);
            select_item_tv_array[1] = (TextView)select_item_line_ll.findViewById(R.id.wallet_select_item_x_1);
            mStatusTvList.add(select_item_tv_array[1]);
            select_item_tv_array[2] = (TextView)select_item_line_ll.findViewById(R.id.wallet_select_item_x_2);
            mStatusTvList.add(select_item_tv_array[2]);
            select_item_tv_array[3] = (TextView)select_item_line_ll.findViewById(R.id.wallet_select_item_x_3);
            mStatusTvList.add(select_item_tv_array[3]);

            for (TextView view:select_item_tv_array) {
                view.setText("");
            }

            for (int j = 0; j < select_item_line_ll.getChildCount(); j++) {
                SelectItemViewTag sivt = new SelectItemViewTag();
                sivt.tabName = "status";
                sivt.x = i;
                sivt.y = j;
                select_item_line_ll.getChildAt(j).setTag(sivt);
                select_item_line_ll.getChildAt(j).setOnClickListener(this);
                
                select_item_tv_array[j].setText(mStatusSelectItems[i*4 + j].name);
                
                item_count++;
                if(item_count == mStatusSelectItems.length){
                    break;
                }
            }

            if(i == line_num-1){
                select_item_view.findViewById(R.id.select_item_divider).setVisibility(View.GONE);  
            }

            mStatusSelectionTable.addView(select_item_view);
        }
    }

    /**
     * Builds one grid item per BILL_STATUS entry with its position as id, so index 0 is the
     * all-status entry, and the grid index is the status value passed to each request.
     */
    private void genStatusItems() {
        final int sz = BILL_STATUS.length;
        mStatusSelectItems = new SelectionTableItem[sz];
        for (int i = 0; i < sz; i++) {
            mStatusSelectItems[i] = new SelectionTableItem();
            mStatusSelectItems[i].id = Integer.toString(i);
            mStatusSelectItems[i].name = BILL_STATUS[i];
        }
    }

    /**
     * Looks up and wires every view the page uses: the title's right button is hidden and its left
     * button goes back through onClick.
     */
    private void initView(View rootView) {
        rootView.findViewById(R.id.title_btn_right)
                .setVisibility(View.GONE);
        
        // 设置标题
        TextView textView = (TextView) rootView
                .findViewById(R.id.title_text_name);
        textView.setText(R.string.wallet_detail);
        ((ImageButton) rootView.findViewById(R.id.title_btn_left))
                .setOnClickListener(this);

        mPullRefreshListView = (PullToRefreshListView) rootView
                .findViewById(R.id.bill_list);
        // BOTH allows pull-down to reload page one and pull-up to fetch the next page; the mode
        // becomes DISABLED while a dropdown is open and returns to BOTH on dismiss and in
        // updateUI.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullRefreshListView.setOnRefreshListener(this);
        mPullRefreshListView.setHeaderTextTextColor(getResources().getColor(
                R.color.black));

        mEmptyView = (RelativeLayout) rootView.findViewById(R.id.empty_rl);

        mListView = mPullRefreshListView.getRefreshableView();
        // A transparent selector removes the list's press highlight.
        final Drawable drawable = new ColorDrawable(getResources().getColor(R.color.transparent));
        mListView.setSelector(drawable);

        mStatusSelectionTable = (LinearLayout) rootView.findViewById(R.id.status_selection_table_ll);
        mSourceSelectionTable = (LinearLayout) rootView.findViewById(R.id.source_selection_table_ll);

        mTotalBotLine = rootView.findViewById(R.id.wallet_bill_total_bot_line);
        mStatusBotLine = rootView.findViewById(R.id.wallet_bill_status_bot_line);
        mSourceBotLine = rootView.findViewById(R.id.wallet_bill_source_bot_line);

        mWalletBillTotalRl = (RelativeLayout) rootView.findViewById(R.id.wallet_bill_total_rl);
        mWalletBillTotalRl.setOnClickListener(this);

        mWalletBillStatusRl = (RelativeLayout) rootView.findViewById(R.id.wallet_bill_status_rl);
        mWalletBillStatusRl.setOnClickListener(this);

        mWalletBillSourceRl = (RelativeLayout) rootView.findViewById(R.id.wallet_bill_source_rl);
        mWalletBillSourceRl.setOnClickListener(this);

        mTipInfoTv = (TextView) rootView.findViewById(R.id.tip_info_tv);
        
        mTotalTv = (TextView) rootView.findViewById(R.id.wallet_bill_total_tv);
        mStatusTv = (TextView) rootView.findViewById(R.id.wallet_bill_status_tv);
        mSourceTv = (TextView) rootView.findViewById(R.id.wallet_bill_source_tv);
        mStatusArrow = (ImageView) rootView.findViewById(R.id.wallet_bill_status_arrow);
        mSourceArrow = (ImageView) rootView.findViewById(R.id.wallet_bill_source_arrow);

        mTransparentView = rootView.findViewById(R.id.transparent_view);
        // Both checks run, so whichever dropdown is open is closed along with the overlay.
        mTransparentView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (mStatusSelectionTable.getVisibility() == View.VISIBLE) {
                    dismissStatusTable();
                }
                if (mSourceSelectionTable.getVisibility() == View.VISIBLE) {
                    dismissSourceTable();
                }
            }
        });
    }

    /**
     * Sets an OK result before finishing; the title back button and the hardware back key both end
     * here.
     */
    private void doBack() {
        setResult(NodeFragment.ResultType.OK);
        finishFragment();
    }

    /**
     * Reloads from page one with the current status and source filters.
     */
    @Override
    public void onPullDownToRefresh(
            PullToRefreshBase<ListView> refreshView) {
        String sourceId = null;
        // Source index 0 is the added all-sources entry, so it, like NOT_SELECTED, leaves sourceId
        // null; the size check keeps an index from an older, longer source list from being used.
        if (mSourceSelectItems.size() > mSourceGridTableIdx && mSourceGridTableIdx != NOT_SELECTED) {
            WalletBillSource sourceItem = mSourceSelectItems.get(mSourceGridTableIdx);
            if (null != sourceItem) {
                sourceId = sourceItem.getId();
            }
        }
        mNextPage = FIRST_PAGE;
        getBillStatementList(mNextPage, mStatusGridTableIdx, sourceId, null);
    }

    @Override
    public void onPullUpToRefresh(
            PullToRefreshBase<ListView> refreshView) {
        // Fetches mNextPage with the same filters; the callback advances mNextPage only after it
        // appends a page.
        String sourceId = null;
        if (mSourceSelectItems.size() > mSourceGridTableIdx && mSourceGridTableIdx != NOT_SELECTED) {
            WalletBillSource sourceItem = mSourceSelectItems.get(mSourceGridTableIdx);
            if (null != sourceItem) {
                sourceId = sourceItem.getId();
            }
        }
        getBillStatementList(mNextPage, mStatusGridTableIdx, sourceId, null);
    }

    /**
     * Handles the back button, the three tab headers and, last, grid cells found by their
     * SelectItemViewTag.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_btn_left) {
            doBack();
        } else if (v == mWalletBillTotalRl) {
            tabClick(0);
        } else if (v == mWalletBillStatusRl) {
            tabClick(1);
        } else if (v == mWalletBillSourceRl) {
            tabClick(2);
        } else if (null != v.getTag() && v.getTag() instanceof SelectItemViewTag) {
            SelectItemViewTag sivt = (SelectItemViewTag)v.getTag();
            if (!TextUtils.isEmpty(sivt.tabName)) {
                if(sivt.tabName.contentEquals("status")){
                    int x = sivt.x;
                    int y = sivt.y;
                    gridTableItemSelection(1, x*4+y);
                } else if (sivt.tabName.contentEquals("source")){
                    int x = sivt.x;
                    int y = sivt.y;
                    gridTableItemSelection(2, x*4+y);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here; any other key goes to the superclass.
        boolean ret = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                doBack();
                ret = true;
                break;
        }
        return ret ? ret : super.onKeyDown(keyCode, event);
    }

    /**
     * Switches tabs. Tab 0 clears both filters and reloads page one. Tabs 1 and 2 toggle their
     * dropdown, highlight the current choice and log it, and do not request data.
     */
    private void tabClick(int idx) {
        setTipInfoGone();
        switch (idx) {
            case 0:
                mCurTabIdx = idx;
                // Index 0 in both grids is the all entry, so resetting both clears every filter,
                // and the request below passes no source id.
                mStatusGridTableIdx = 0;
                mSourceGridTableIdx = 0;
                mTotalTv.setTextColor(getResources().getColor(R.color.blue));
                mStatusTv.setText(R.string.status);
                mStatusTv.setTextColor(getResources().getColor(R.color.default_font_color_c66));
                mSourceTv.setText(R.string.source);
                mSourceTv.setTextColor(getResources().getColor(R.color.default_font_color_c66));
                mStatusArrow.setImageDrawable(getResources().getDrawable(R.drawable.wallet_bill_nav_down));
                mSourceArrow.setImageDrawable(getResources().getDrawable(R.drawable.wallet_bill_nav_down));
                mStatusSelectionTable.setVisibility(View.GONE);
                mSourceSelectionTable.setVisibility(View.GONE);
                mTotalBotLine.setVisibility(View.VISIBLE);
                mStatusBotLine.setVisibility(View.GONE);
                mSourceBotLine.setVisibility(View.GONE);
                mNextPage = FIRST_PAGE;
                getBillStatementList(mNextPage, mStatusGridTableIdx, null/*sourceId*/, null);
                LogManager.actionLogV2("P00162", "B001");
                break;
            case 1:
                // A second tap on the status tab while its dropdown is open only collapses it.
                if (mCurTabIdx == idx && mStatusSelectionTable.getVisibility() == View.VISIBLE) {
                    // 当前已打开对账单状态列表 收起按钮列表样式
                    dismissStatusTable();
                } else {
                    mCurTabIdx = idx;
                    mStatusSelectionTable.setVisibility(View.VISIBLE);
                    // mStatusTvList holds one text view per cell in grid order, so index i is
                    // status i; the current choice turns blue and the rest dark gray.
                    for (int i = 0; i < mStatusSelectItems.length; i++) {
                        if (i == mStatusGridTableIdx) {
                            mStatusTvList.get(i).setTextColor(getResources().getColor(R.color.blue));
                        } else {
                            mStatusTvList.get(i).setTextColor(Color.rgb(0x33, 0x33, 0x33));
                        }
                    }
                    mSourceSelectionTable.setVisibility(View.GONE);
                    mTotalBotLine.setVisibility(View.GONE);
                    mStatusBotLine.setVisibility(View.VISIBLE);
                    mSourceBotLine.setVisibility(View.GONE);
                    mTotalTv.setTextColor(getResources().getColor(R.color.default_font_color_c66));
                    mStatusTv.setTextColor(getResources().getColor(R.color.blue));
                    mSourceTv.setTextColor(getResources().getColor(R.color.default_font_color_c66));
                    mStatusArrow.setImageDrawable(getResources().getDrawable(R.drawable.wallet_bill_nav_up));
                    mSourceArrow.setImageDrawable(getResources().getDrawable(R.drawable.wallet_bill_nav_down));
                    // The overlay catches taps outside the grid, and pulling is disabled so no
                    // refresh starts while the dropdown covers the list.
                    mTransparentView.setVisibility(View.VISIBLE);
                    mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                    
                    // Converts the current status index into the log's type value as listed; index
                    // 0 logs 1, index 5 logs 5, and an index with no case logs nothing.
                    int param = -1;
                    switch(mStatusGridTableIdx){
                        case 0:
                            param = 1;
                            break;
                        case 1:
                            param = 2;
                            break;
                        case 2:
                            param = 3;
                            break;
                        case 4:
                            param = 4;
                            break;
                        case 5:
                            param = 5;
                            break;
                        case 6:
                            param = 6;
                            break;
                            default:
                                break;
                    }
                    if (-1 != param) {
                        JSONObject object;
                        try {
                            object = new JSONObject();
                            object.put("type", param);
                            LogManager.actionLogV2("P00162", "B002", object);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case 2:
                if (mCurTabIdx == idx && mSourceSelectionTable.getVisibility() == View.VISIBLE) {
                    // 当前已打开对账单来源列表 收起按钮列表样式
                    dismissSourceTable();
                } else {
                    // Same flow as the status tab but for the source dropdown, whose items come
                    // from the last response.
                    mCurTabIdx = idx;
                    mStatusSelectionTable.setVisibility(View.GONE);
                    mSourceSelectionTable.setVisibility(View.VISIBLE);
                    // Loops over source items, not cells, so only filled cells are recolored;
                    // positions line up because genSourceSelectGridTable adds cells in the same
                    // order.
                    for (int i = 0; i < mSourceSelectItems.size(); i++) {
                        if (i == mSourceGridTableIdx) {
                            mSourceTvList.get(i).setTextColor(getResources().getColor(R.color.blue));
                        } else {
                            mSourceTvList.get(i).setTextColor(Color.rgb(0x33, 0x33, 0x33));
                        }
                    }
                    mTotalBotLine.setVisibility(View.GONE);
                    mStatusBotLine.setVisibility(View.GONE);
                    mSourceBotLine.setVisibility(View.VISIBLE);
                    mTotalTv.setTextColor(getResources().getColor(R.color.default_font_color_c66));
                    mStatusTv.setTextColor(getResources().getColor(R.color.default_font_color_c66));
                    mSourceTv.setTextColor(getResources().getColor(R.color.blue));
                    mStatusArrow.setImageDrawable(getResources().getDrawable(R.drawable.wallet_bill_nav_down));
                    mSourceArrow.setImageDrawable(getResources().getDrawable(R.drawable.wallet_bill_nav_up));
                    mTransparentView.setVisibility(View.VISIBLE);
                    mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                   
                    // Source indices 0 to 5 log types 1 to 6; higher indices log nothing.
                    int param = -1;
                    switch(mSourceGridTableIdx){
                        case 0:
                            param = 1;
                            break;
                        case 1:
                            param = 2;
                            break;
                        case 2:
                            param = 3;
                            break;
                        case 3:
                            param = 4;
                            break;
                        case 4:
                            param = 5;
                            break;
                        case 5:
                            param = 6;
                            break;
                            default:
                                break;
                    }
                    if (-1 != param) {
                        JSONObject object;
                        try {
                            object = new JSONObject();
                            object.put("type", param);
                            LogManager.actionLogV2("P00162", "B003", object);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Closes the source dropdown, hides the overlay and re-enables pulling; the tab's label color
     * and underline are left as they are.
     */
    private void dismissSourceTable() {
        mSourceArrow.setImageDrawable(getResources().getDrawable(R.drawable.wallet_bill_nav_down));
        mSourceSelectionTable.setVisibility(View.GONE);
        mTransparentView.setVisibility(View.GONE);
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
    }

    /**
     * Status counterpart of dismissSourceTable, with the same effect on the overlay and pull mode.
     */
    private void dismissStatusTable() {
        mStatusArrow.setImageDrawable(getResources().getDrawable(R.drawable.wallet_bill_nav_down));
        mStatusSelectionTable.setVisibility(View.GONE);
        mTransparentView.setVisibility(View.GONE);
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
    }

    /**
     * Applies a grid choice: stores the index, closes the table, shows the item's name on the tab
     * label and reloads page one with both filters. Indices past the end and any tab other than 1
     * or 2 are ignored.
     */
    private void gridTableItemSelection(int tabIdx, int gridItemIdx) {
        switch (tabIdx) {
            case 1:
                if (gridItemIdx < mStatusSelectItems.length) {
                    mStatusGridTableIdx = gridItemIdx;
                    mStatusSelectionTable.setVisibility(View.GONE);
                    mStatusTv.setText(mStatusSelectItems[gridItemIdx].name);
                    mStatusArrow.setImageDrawable(getResources().getDrawable(R.drawable.wallet_bill_nav_down));
                    mNextPage = FIRST_PAGE;
                    String sourceId = null;
                    // A source id is sent only for a real source; index 0 is the all-sources entry
                    // and keeps sourceId null.
                    if (mSourceSelectItems.size() > mSourceGridTableIdx && mSourceGridTableIdx != NOT_SELECTED) {
                        WalletBillSource item = mSourceSelectItems.get(mSourceGridTableIdx);
                        sourceId = item.getId();
                    }
                    getBillStatementList(mNextPage, mStatusGridTableIdx, sourceId, null);
                }
                break;
            case 2:
                // The size check runs before the index is stored, so the get calls below stay in
                // range; a chosen index of 0 leaves sourceId null.
                if (gridItemIdx < mSourceSelectItems.size()) {
                    mSourceGridTableIdx = gridItemIdx;
                    mSourceSelectionTable.setVisibility(View.GONE);
                    mSourceTv.setText(mSourceSelectItems.get(gridItemIdx).getName());
                    mSourceArrow.setImageDrawable(getResources().getDrawable(R.drawable.wallet_bill_nav_down));
                    mNextPage = FIRST_PAGE;
                    String sourceId = null;
                    if (null != mSourceSelectionTable && mSourceGridTableIdx != NOT_SELECTED) {
                        WalletBillSource item = mSourceSelectItems.get(mSourceGridTableIdx);
                        sourceId = item.getId();
                    }
                    getBillStatementList(mNextPage, mStatusGridTableIdx, sourceId, null);
                }
                break;
        }
    }

    /**
     * A null or empty message hides the tip instead of showing an empty banner.
     */
    private void setTipInfoVisible(final String content) {
      if (TextUtils.isEmpty(content)) {
          setTipInfoGone();
      } else {
          mTipInfoTv.setText(content);
          mTipInfoTv.setVisibility(View.VISIBLE);
      }
    }

    private void setTipInfoGone() {
      mTipInfoTv.setVisibility(View.GONE);
      mTipInfoTv.setText("");
    }

    /**
     * A null list keeps the current sources; otherwise the list is rebuilt with an all-sources
     * entry first, which is why source grid index 0 means no source filter.
     */
    private void updateSourceList(List<WalletBillSource> newSourceList) {
        // 拉去了一个新的sourceList就就更新
        if (null != newSourceList) {
            mSourceSelectItems.clear();
            WalletBillSource defaultItem =  new WalletBillSource("0", "全部", "");
            mSourceSelectItems.add(defaultItem);
            mSourceSelectItems.addAll(newSourceList);
        }
    }

    /**
     * Refreshes the list, rebuilds the source grid from the latest sources, ends any pull in
     * progress, hides the overlay and re-enables pulling; both the success path and
     * handleNetworkError end here.
     */
    private void updateUI() {
        mListAdapter.notifyDataSetChanged();
        genSourceSelectGridTable();

        if (mPullRefreshListView.isRefreshing()) {
            mPullRefreshListView.onRefreshComplete();
        }

        mTransparentView.setVisibility(View.GONE);
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
    }

    /**
     * Handles one bill-list response; its progress and cancel methods do nothing and isCancelled
     * always returns false, so all the work is in callback and error.
     */
    private class RequestCallback implements Callback.ProgressCallback, Callback.Cancelable,
            Callback<JSONObject> {

        @Override
        public String getSavePath() {
            return null;
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onLoading(long total, long current) {
        }

        @Override
        public void onCancelled() {
            Logs.d(TAG, "Request cancelled.");
        }

        @Override
        public void cancel() {

        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public void callback(JSONObject response) {
            Log.d(TAG, "on callback.");
            // A code of 14 goes to the expired-login handling instead of parsing the body; optInt
            // returns 0 when the field is missing.
            if(response.optInt("code", 0) == 14){
                handleLoginSessionExpired();
            } else{
            final List<WalletBillSource> sources = BillStatementListRequestParser
                    .parseSourceList(response);
            final List<WalletBillStatement> statements = BillStatementListRequestParser
                    .parseBillStatementList(response);
            final String tipMessage = BillStatementListRequestParser.parseTipMessage(response);
            final int total = BillStatementListRequestParser.parseTotalNumberOfStatements(response);

            Logs.d(TAG, response.toString());

            // Sources are applied first so that updateUI at the end rebuilds the source grid with
            // them.
            updateSourceList(sources);

            // 如果是第一页就清空List
            if (mNextPage == FIRST_PAGE) {
                mStatements.clear();
                mTempMonth = -1;
                mTempYear = -1;
            }

            Logs.d(TAG, "new statement list size: " + statements.size());
            Logs.d(TAG, "before add: " + mStatements.size());

            // 如果是不同月份的对账单需要显示 日期栏
            final Calendar today = Calendar.getInstance();
            // Puts a month heading on each statement whose month or year differs from the last one
            // seen. The markers persist across pages, so a month that spans two pages gets one
            // heading. Calendar.MONTH counts from zero, so a MONTH of 2 is shown as month 3.
            for (WalletBillStatement stmt : statements) {
                final Calendar cal = stmt.getDate();
                if ((cal.get(Calendar.MONTH) != mTempMonth || cal
                        .get(Calendar.YEAR) != mTempYear)) {
                    mTempMonth = cal.get(Calendar.MONTH);
                    mTempYear = cal.get(Calendar.YEAR);
                    // 分隔日期的格式：均显示年份和月份
                    String newMonth = String.format("%d年%d月", mTempYear, (mTempMonth+1));
                    stmt.setMonth(newMonth);
                }
            }

            // Appends only while fewer statements than total are held; with total 25 and 20 held,
            // the batch is added and mNextPage advances, but with 25 held the batch is dropped and
            // a no-more-content toast shows.
            if(mStatements.size() < total){
                mStatements.addAll(statements);
                mNextPage++;
            } else {
                ToastHelper.showToast(getContext()
                        .getString(R.string.no_more_content));
            }

            Logs.d(TAG, "after add: " + mStatements.size());

            // The empty view is registered only when this batch is empty; the list view shows it
            // only when its adapter has no rows.
            if (statements.isEmpty()) {
                mListView.setEmptyView(mEmptyView);
            }
            setTipInfoVisible(tipMessage);
            updateUI();
            }
        }

        @Override
        public void error(Throwable throwable, boolean isCallbackError) {
            Logs.d(TAG, "on error.");
            handleNetworkError();
        }
    }

    /**
     * Every request goes through here: it asks the previous request's handle to cancel, then
     * stores the handle WalletNetManager returns for a new RequestCallback. Every call in this
     * class passes null for sourceMD5.
     */
    private void getBillStatementList(int page, int status, String sourceId, String sourceMD5) {
        if (null != mRequestCallback) {
            mRequestCallback.cancel();
        }

        mRequestCallback = WalletNetManager.getBillStatementList(
                new RequestCallback(), page, status, sourceId, sourceMD5);
    }

    /**
     * Shows a toast and starts login; on success it requests mNextPage again with the current
     * status but no source filter, and on a null or false result or an error it closes the page.
     */
    private void handleLoginSessionExpired(){
        ToastHelper.showToast(getContext().getString(R.string.login_expired));
        CC.getAccount().login(new Callback<Boolean>() {

            @Override
            public void callback(Boolean result) {
                if (result == null || !result) {
                    // 登陆失败
                    finishFragment();
                    return;
                }
                // 登录成功
                getBillStatementList(mNextPage, mStatusGridTableIdx, null/*sourceId*/, null);
            }

            @Override
            public void error(Throwable e, boolean isCallbackError) {
                finishFragment();
            }
        });

    }
    
    /**
     * Clears the list, sets the empty view and runs updateUI so the refresh indicator stops and
     * pulling is re-enabled.
     */
    private void handleNetworkError(){
        ToastHelper.showToast(getContext().getString(R.string.network_error_and_retry));
        mStatements.clear();
        mListView.setEmptyView(mEmptyView);
        updateUI();
    }

}
