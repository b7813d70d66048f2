/*
 * Shows a paged list of wallet trades in a pull-to-refresh list. Page 1 is loaded when the view is
 * created and again on pull-down, and pull-up loads the next page until the server's total size is
 * reached. Each request goes through WalletNetManager with a parser built for that page; on
 * success onGetListFinished replaces or extends tradeList and rebuilds the adapter, then
 * invalidateUI refreshes the rows and stops the refresh indicator. Error code 14, whether in a
 * response or in a ServerException, starts a login, and the outcome of that login either reloads
 * page 1 or closes the fragment.
 */
package com.autonavi.map.wallet.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.autonavi.common.CC;
import com.autonavi.common.Callback;
import com.autonavi.common.utils.ToastHelper;
import com.autonavi.map.core.LocationMode;
import com.autonavi.map.fragmentcontainer.NodeFragment;
import com.autonavi.map.fragmentcontainer.NodeFragmentBundle;
import com.autonavi.map.wallet.GetListFinishListener;
import com.autonavi.map.wallet.WalletNetManager;
import com.autonavi.map.wallet.adapter.WalletListAdapter;
import com.autonavi.map.wallet.model.WalletTradeListEntity;
import com.autonavi.map.wallet.net.response.AosWalletTradeListParser;
import com.autonavi.minimap.life.widget.pullToRefresh.PullToRefreshBase;
import com.autonavi.minimap.life.widget.pullToRefresh.PullToRefreshListView;
import com.autonavi.sdk.http.app.ServerException;
import com.autonavi.user.R;

import java.util.ArrayList;

public class WalletDetailFragment extends NodeFragment implements View.OnClickListener, LocationMode.LocationNone, PullToRefreshBase.OnRefreshListener2<ListView>, GetListFinishListener {
    public static final String KEY_DATE = "date";
    /**
     * Page size, used both by the last-page test and by the scroll position after a load.
     */
    private static final int SHOW_NUM_ONCE = 20;
    private View emptyView;
    private WalletListAdapter mListAdapter;
    private ListView mListView;
    private PullToRefreshListView mPullRefreshListView;
    private Handler mHandler = new Handler();
    /**
     * Last successful response; while it is null, isLastPage reports true, so pull-up cannot ask
     * for more pages.
     */
    private AosWalletTradeListParser result;
    /**
     * Page number of the last successful response, 0 before any success; pull-up requests page +
     * 1.
     */
    protected int page;
    protected int total;
    private ArrayList<WalletTradeListEntity> tradeList;
    /**
     * Set once any login attempt ends; after that, every exit adds withdraw_account_not_login =
     * false to the result bundle.
     */
    private boolean accountExpired = false;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wallet_detail_list_layout, null);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        getTradeList();
    }

    private void initView(View root) {
        root.findViewById(R.id.title_btn_right).setVisibility(View.GONE);
        ((TextView) root.findViewById(R.id.title_text_name)).setText(R.string.wallet_detail);
        ((ImageButton) root.findViewById(R.id.title_btn_left)).setOnClickListener(this);
        this.mPullRefreshListView = (PullToRefreshListView) root.findViewById(R.id.order_list);
        // BOTH enables pull-down, which reloads page 1, and pull-up, which fetches the next page.
        this.mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        this.mPullRefreshListView.setOnRefreshListener(this);
        this.mPullRefreshListView.setHeaderTextTextColor(getResources().getColor(R.color.black));
        this.mListView = this.mPullRefreshListView.getRefreshableView();
        this.mListView.setSelector(new ColorDrawable(getResources().getColor(R.color.transparent)));
        this.emptyView = root.findViewById(R.id.empty);
        // The empty view is shown while the adapter is missing or has no rows, including after a
        // failed first load.
        this.mListView.setEmptyView(this.emptyView);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        doBack();
        // Consuming the back key here makes it take the same exit path as the title button, so the
        // login flag reaches the result.
        return true;
    }

    private void setListAdapter() {
        this.mListAdapter = new WalletListAdapter(getContext(), this.tradeList);
        this.mListView.setAdapter(this.mListAdapter);
    }

    public void onClick(View v) {
        if (v.getId() == R.id.title_btn_left) {
            doBack();
        }
    }

    private void doBack() {
        if (this.accountExpired) {
            NodeFragmentBundle bundle = new NodeFragmentBundle();
            bundle.putBoolean("withdraw_account_not_login", false);
            setResult(ResultType.OK, bundle);
            finishFragment();
            return;
        }
        setResult(ResultType.OK);
        finishFragment();
    }

    /**
     * Sets accountExpired whether or not login succeeded. Success reloads from page 1; failure
     * closes with the flag bundle.
     */
    private void onLoginResult(boolean result) {
        this.accountExpired = true;
        if (result) {
            getTradeList();
            return;
        }
        NodeFragmentBundle bundle = new NodeFragmentBundle();
        bundle.putBoolean("withdraw_account_not_login", false);
        setResult(ResultType.OK, bundle);
        finishFragment();
    }

    private void doLogin() {
        CC.getAccount().login(new Callback<Boolean>() {
            public void callback(Boolean value) {
                WalletDetailFragment.this.onLoginResult(value.booleanValue());
            }

            public void error(Throwable throwable, boolean isCallbackError) {
                // The toast is shown first, and then the error is handled as a failed login, which
                // finishes the fragment.
                ToastHelper.showLongToast(CC.getApplication().getText(R.string.wallet_login_fail));
                WalletDetailFragment.this.onLoginResult(false);
            }
        });
    }

    public void onGetListFinished(AosWalletTradeListParser response) {
        // A fresh adapter over the current tradeList is installed on every callback, including
        // error responses, before the result is examined.
        setListAdapter();
        if (response != null) {
            // Only code 1 updates the data; any other code shows its description as a toast, and
            // 14 also starts a login.
            if (response.errorCode != 1) {
                ToastHelper.showLongToast(response.getErrorDesc());
                if (response.errorCode == 14) {
                    doLogin();
                }
            } else {
                this.page = response.getPage();
                // Page 1 replaces the list, so a pull-down drops previously appended pages; later
                // pages are appended in arrival order.
                if (this.page == 1) {
                    this.tradeList = response.getTradeList();
                } else {
                    this.tradeList.addAll(response.getTradeList());
                }
                this.result = response;
            }
        }
        invalidateUI(true);
    }

    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        getTradeList();
    }

    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Even with nothing left to load, the pull-up indicator must be closed, so completion is
        // posted to the handler before the toast.
        if (isLastPage(this.page).booleanValue()) {
            this.mHandler.post(new RefreshRunnable());
            ToastHelper.showLongToast(getContext().getResources().getString(R.string.no_more));
            return;
        }
        getTradeList(this.page + 1);
    }

    public Boolean isLastPage(int page) {
        // Example with total size 45: page 2 gives 45 <= 40, false, so more remain; page 3 gives
        // 45 <= 60, true.
        if (this.result == null || this.result.getTotalSize() <= page * SHOW_NUM_ONCE) {
            return Boolean.valueOf(true);
        }
        return Boolean.valueOf(false);
    }

    private void invalidateUI(boolean isPullUpType) {
        // The error path passes false, so it only stops the refresh indicator and leaves rows and
        // scroll position untouched.
        if (isPullUpType && this.tradeList != null) {
            this.mListAdapter.setDataList(this.tradeList);
            this.mListAdapter.notifyDataSetChanged();
            // This scrolls to the first row of the newest page. For example, 45 rows on page 3
            // select row 40.
            this.mListView.setSelection((this.page - 1) * SHOW_NUM_ONCE);
        }
        // The indicator is closed only if a pull is in progress; the initial load in onViewCreated
        // needs no completion call.
        if (this.mPullRefreshListView != null && this.mPullRefreshListView.isRefreshing()) {
            this.mHandler.post(new RefreshRunnable());
        }
    }

    class RefreshRunnable implements Runnable {
        RefreshRunnable() {
        }

        public void run() {
            // Runs on the handler's thread and ends whichever pull, up or down, is active.
            WalletDetailFragment.this.mPullRefreshListView.onRefreshComplete();
        }
    }

    private void getTradeList() {
        getTradeList(1);
    }

    /**
     * The page number is given both to the parser and to WalletNetManager; the callback feeds
     * onGetListFinished or the error path.
     */
    private void getTradeList(int page) {
        WalletNetManager.getTradeList(new AosWalletTradeListParser(page), new Callback<AosWalletTradeListParser>() {
            public void callback(AosWalletTradeListParser response) {
                WalletDetailFragment.this.onGetListFinished(response);
            }

            public void error(Throwable throwable, boolean isCallBackError) {
                // Only a ServerException with code 14 starts a login; every error, including that
                // one, then stops the refresh indicator.
                if (throwable != null && (throwable instanceof ServerException)) {
                    int errorCode = ((ServerException) throwable).getCode();
                    if (errorCode == 14) {
                        WalletDetailFragment.this.doLogin();
                    }
                }
                WalletDetailFragment.this.invalidateUI(false);
            }
        }, page);
    }
}
