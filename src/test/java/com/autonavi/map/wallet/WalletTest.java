/*
 * Robolectric tests that drive the wallet pages the way a user would. Each test sets up server
 * state in AccountStore, WalletService and AosServer, logs a user in, sends plug-in messages or
 * starts fragments, then clicks views found by their visible text. After every action Work.settle
 * runs the queued background and main-looper work, so the assertions read the finished screen.
 * Most assertions search the host window's visible texts joined by "|".
 */
package com.autonavi.map.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.autonavi.common.CC;
import com.autonavi.map.fragmentcontainer.HostActivity;
import com.autonavi.map.fragmentcontainer.NodeFragmentBundle;
import com.autonavi.map.wallet.fragment.WalletBillFragment;
import com.autonavi.map.wallet.fragment.WalletDetailFragment;
import com.autonavi.map.wallet.fragment.WalletMainFragment;
import com.autonavi.map.wallet.fragment.WalletWithdrawFragment;
import com.autonavi.minimap.life.widget.pullToRefresh.PullToRefreshListView;
import com.autonavi.plugin.PluginManager;
import com.autonavi.plugin.PluginMsg;
import com.autonavi.server.AccountStore;
import com.autonavi.server.AosServer;
import com.autonavi.server.WalletService;
import com.autonavi.user.R;
import com.autonavi.user.controller.EncryptUserInfoHelper;
import com.autonavi.user.network.data.EncryptUserInfo;
import com.autonavi.user.page.UserLoginFragment;
import com.autonavi.user.page.UserPswLoginFragment;
import com.autonavi.user.page.activity.TaoBaoLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

import static com.autonavi.common.impl.Work.settle;
import static com.autonavi.server.WalletService.AVAILABLE;
import static com.autonavi.server.WalletService.CASHED_OUT;
import static com.autonavi.server.WalletService.CHECKING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wallet's jobs: open, trade log, cash-out to the own or another Alipay account, bills. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    /**
     * The field is static so that the static helpers can reach its window, and setUp replaces it
     * before each test.
     */
    private static HostActivity host;

    @Before
    public void setUp() {
        // Each test gets a fresh host, then the account plug-in is initialised and the stored
        // account cleared, so no login carries over from an earlier test.
        host = Robolectric.buildActivity(HostActivity.class).setup().get();
        PluginManager.sendMsg(new PluginMsg("com.autonavi.user", "initAccount"), null);
        CC.getAccount().clear();
    }

    /** A user logged in on both sides: a server session and the stored client user. */
    private static void logIn(String uid) {
        // Both sides are needed: the server resolves the session cookie to the uid, and the client
        // must hold a user so that openWallet goes straight to the wallet instead of the login
        // page.
        AosServer.sessions.put("s-" + uid, uid);
        CC.Ext.getCookieStore().cookies.put("sessionid", "s-" + uid);
        EncryptUserInfo user = new EncryptUserInfo();
        user.setUid(uid);
        EncryptUserInfoHelper.getInst().setUserInfo(user);
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Nothing is polled: settle runs everything pending, the condition is checked once, and a
        // failure message lists the texts on screen.
        settle();
        assertTrue("on screen: " + texts(), done.call());
    }

    private static void waitForText(final String text) throws Exception {
        waitFor(() -> texts().contains(text));
    }

    private static void waitForPage(final Class<?> page) throws Exception {
        // The view is also required because a fragment is on the stack before its view is created.
        waitFor(() -> page.isInstance(CC.getLastFragment()) && CC.getLastFragment().getView() != null);
    }

    private static void openWallet() throws Exception {
        PluginManager.sendMsg(new PluginMsg("com.autonavi.user", "openWallet"), null);
        waitForPage(WalletMainFragment.class);
    }

    /** The visible texts of the app's top window, "|" between them. */
    private static String texts() {
        StringBuilder out = new StringBuilder();
        collect(host.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // Hidden views and their children are skipped, so text on inactive tabs or hidden rows
        // does not match.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            // Every TextView is included, buttons and edit fields as well, since Button and
            // EditText are TextViews.
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Clicks the visible view that shows the text (or its nearest parent that takes clicks). */
    private static void click(String text) {
        View view = find(host.getWindow().getDecorView(), text);
        assertTrue("no " + text + " in " + texts(), view != null);
        // Walks up from a label to the layout or button that holds the click listener.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Settles after the click so the screen shows whatever request, dialog or page change the
        // click started.
        settle();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // Children are searched from last to first, so when a dialog or later page covers a
            // view with the same text, the topmost match wins.
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View view(int id) {
        // Searches only inside the top fragment's view, unlike find, which searches the whole
        // window.
        return CC.getLastFragment().getView().findViewById(id);
    }

    /** A finger drawn over the list by dy pixels (down > 0: pull down, < 0: pull up). */
    private static void pull(View list, float dy) {
        // All three events share one down time so they form a single gesture that starts at the
        // list's vertical middle.
        long t = SystemClock.uptimeMillis();
        float y = list.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, y + dy, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, y + dy, 0));
    }

    @Test
    public void openWalletShowsTheBalanceInWholeAndDecimalParts() throws Exception {
        // A fresh account that is not logged in, so opening the wallet must pass through the
        // password login and then continue to the wallet.
        AccountStore.User user = AccountStore.create();
        user.username = "wallet" + user.uid;
        user.password = "secret8";
        user.mobile = "1380000" + user.uid.substring(user.uid.length() - 4);
        WalletService.addBill(user.uid, "2026-12-01 10:00:00", 1, "打车", "12.50", AVAILABLE);
        WalletService.addBill(user.uid, "2026-12-02 10:00:00", 1, "打车", "3.00", CHECKING);
        PluginManager.sendMsg(new PluginMsg("com.autonavi.user", "openWallet"), null);
        // Without a session the open request lands on the login page first.
        waitForPage(UserLoginFragment.class);
        // The password login is reached through the login page's own-account entry, and a
        // successful login continues to the wallet.
        view(R.id.gaode_login_tv).performClick();
        waitForPage(UserPswLoginFragment.class);
        ((EditText) view(R.id.accout)).setText(user.username);
        ((EditText) view(R.id.psw)).setText("secret8");
        view(R.id.phonelogin).performClick();
        waitForPage(WalletMainFragment.class);
        // The balance of 12.50 counts only the AVAILABLE bill, not the CHECKING 3.00, and its
        // whole and decimal parts sit in separate views.
        assertEquals("12", ((TextView) view(R.id.cash)).getText().toString());
        assertEquals(".50", ((TextView) view(R.id.cash_fen)).getText().toString());
        assertTrue(view(R.id.withdraw).isEnabled());

        CC.getLastFragment().finishFragment();
        logIn("8102");
        openWallet();
        // A user without bills sees zero as 0 and .00, and the cash-out button is disabled.
        assertEquals("0|.00", ((TextView) view(R.id.cash)).getText() + "|" + ((TextView) view(R.id.cash_fen)).getText());
        assertFalse(view(R.id.withdraw).isEnabled());

        // a whole balance without a dot
        NodeFragmentBundle whole = new NodeFragmentBundle();
        // A balance passed without a decimal point must still show .00 as its decimal part.
        whole.putString(WalletMainFragment.KEY_CASH_INFO, "5");
        CC.startFragment(WalletMainFragment.class, whole);
        settle();
        assertEquals("5|.00", ((TextView) view(R.id.cash)).getText() + "|" + ((TextView) view(R.id.cash_fen)).getText());
    }

    @Test
    public void tradeLogPagesUpAndReloadsDown() throws Exception {
        logIn("8201");
        // 25 bills, so that a first page of 20 leaves 5 for the next page.
        for (int i = 1; i <= 25; i++) {
            WalletService.addBill("8201", String.format("2026-11-%02d 09:00:00", i), 1, "打车", "1.00", AVAILABLE);
        }
        openWallet();
        click("收支明细");
        waitForPage(WalletDetailFragment.class);
        final PullToRefreshListView list = (PullToRefreshListView) view(R.id.order_list);
        final ListView rows = list.getRefreshableView();
        // The first page holds 20 rows, newest first, so the latest bill's row is on screen.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 20);
        assertTrue(texts().contains("打车|+1.00|2026-11-25 09:00:00"));

        rows.setSelection(19);
        settle();
        // With the last row selected, a pull up loads the remaining 5.
        pull(list, -300);
        waitFor(() -> rows.getAdapter().getCount() == 25);

        rows.setSelection(0);
        settle();
        // At the top, a pull down reloads from the first page and drops back to 20 rows.
        pull(list, 300);
        waitFor(() -> rows.getAdapter().getCount() == 20);

        // the service is down: the reload fails and its spinner ends
        System.setProperty("configer.aos_sns_url", "http://127.0.0.1/down/");
        // With the service URL pointed at a local address that does not serve it, the reload
        // fails, and the refresh indicator must still stop.
        try {
            pull(list, 300);
            settle();
            assertFalse(list.isRefreshing());
        } finally {
            // The property is cleared even when the assertion fails, so later tests use the normal
            // service address.
            System.clearProperty("configer.aos_sns_url");
        }
    }

    @Test
    public void cashOutToTheOwnAccount() throws Exception {
        logIn("8301");
        WalletService.addBill("8301", "2026-12-03 08:00:00", 2, "加油", "30.00", AVAILABLE);
        // A certified Alipay account bound to the user's own uid, which the withdraw page offers
        // with the first character of the name replaced by *.
        WalletService.setAlipay("8301", "张小明", "zxm@example.com", true);
        openWallet();
        click("提现");
        waitForPage(WalletWithdrawFragment.class);
        assertTrue(texts().contains("*小明（zxm@example.com）"));
        click("确认");
        waitForText("提现已提交");
        click("确定");
        waitForPage(WalletMainFragment.class);
        // After the submit the balance is 0, the button is disabled, and the trade log gains a
        // negative entry for the cash-out.
        assertEquals("0", ((TextView) view(R.id.cash)).getText().toString());
        assertFalse(view(R.id.withdraw).isEnabled());
        click("收支明细");
        waitForText("-30.00");
        assertTrue(texts().contains("提现|-30.00"));
    }

    @Test
    public void anUncertifiedAccountGetsThePagesDialog() throws Exception {
        logIn("8302");
        WalletService.addBill("8302", "2026-12-03 08:00:00", 2, "加油", "6.00", AVAILABLE);
        // An uncertified account makes the dialog appear as soon as the withdraw page opens, and
        // the dialog offers cashing out to another account.
        WalletService.setAlipay("8302", "王五", "ww@example.com", false);
        openWallet();
        click("提现");
        waitForText("支付宝账户尚未实名认证");
        assertTrue(texts().contains("提现到其他账户"));
    }

    @Test
    public void cashOutToAnotherAccountWithATaobaoToken() throws Exception {
        logIn("8401");
        WalletService.addBill("8401", "2026-12-04 08:00:00", 3, "返现", "20.00", AVAILABLE);
        WalletService.setAlipay("8401", "赵六", "zl@example.com", true);
        // the SDK stand-in's token for this app's Taobao user
        String token = UUID.nameUUIDFromBytes(("taobao:" + host.getPackageName()).getBytes())
                .toString().replace("-", "");
        // The other Alipay account is bound to that token rather than to a uid, so only a Taobao
        // sign-in reaches it.
        WalletService.setAlipay(token, "李小四", "lxs@example.com", true);
        openWallet();
        click("提现");
        waitForPage(WalletWithdrawFragment.class);
        click("提现到其他账户");
        // The page starts the Taobao sign-in for a result, and building that activity from the
        // recorded intent completes the sign-in and brings the other account onto the page.
        Intent signIn = shadowOf(host).getNextStartedActivityForResult().intent;
        Activity taobao = Robolectric.buildActivity(TaoBaoLoginActivity.class, signIn).setup().get();
        waitForText("*小四（lxs@example.com）");
        assertTrue(texts().contains("授权账户"));

        // the authorisation is gone before the submit: code 5
        WalletService.setAlipay(token, null, null, false);
        // Submitting after the binding is gone makes the server refuse with the
        // expired-authorisation message.
        click("确认");
        waitForText("淘宝授权已过期，请重新授权");
        click("取消");

        // With the binding restored, the same page submits again without a new sign-in, and the
        // sign-in activity is finished afterwards.
        WalletService.setAlipay(token, "李小四", "lxs@example.com", true);
        click("确认");
        waitForText("提现已提交");
        click("确定");
        waitForPage(WalletMainFragment.class);
        assertEquals("0", ((TextView) view(R.id.cash)).getText().toString());
        assertTrue(taobao.isFinishing());
    }

    @Test
    public void cashOutCodesShowTheirDialogs() throws Exception {
        logIn("8501");
        WalletService.addBill("8501", "2026-12-05 08:00:00", 1, "打车", "9.00", AVAILABLE);
        WalletService.setAlipay("8501", "孙七", "sq@example.com", true);
        openWallet();
        click("提现");
        waitForPage(WalletWithdrawFragment.class);

        // Certification is removed after the page opened, which shows that the check runs again on
        // submit.
        WalletService.setAlipay("8501", "孙七", "sq@example.com", false);
        click("确认");
        waitForText("支付宝账户尚未实名认证");
        click("确定");

        // one cash-out a day: after one made elsewhere the page's one reaches the limit
        WalletService.setAlipay("8501", "孙七", "sq@example.com", true);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("type", "1");
        // This request goes straight to the server with the user's cookies, without the UI, so the
        // page still looks ready to submit.
        AosServer.answer("GET", "http://127.0.0.1/ws/wallet/cashout/request/?", params,
                CC.Ext.getCookieStore().cookies);
        click("确认");
        waitForText("今日提现次数已达上限");
        click("确定");

        // Dropping the server session while the client still holds its user makes the next submit
        // report an expired login.
        AosServer.sessions.remove("s-8501");
        click("确认");
        waitForText("登录已失效，请重新登录");
    }

    @Test
    public void billsByTabWithMonthHeadersAndTip() throws Exception {
        logIn("8601");
        // Three bills across two months, one in each state: AVAILABLE, CHECKING and CASHED_OUT.
        WalletService.addBill("8601", "2026-11-20 10:00:00", 1, "打车", "10.00", AVAILABLE);
        WalletService.addBill("8601", "2026-12-02 10:00:00", 2, "加油", "5.00", CHECKING);
        WalletService.addBill("8601", "2026-12-05 10:00:00", 1, "打车", "8.00", CASHED_OUT);
        CC.startFragment(WalletBillFragment.class, new NodeFragmentBundle());
        waitForPage(WalletBillFragment.class);
        final ListView rows = ((PullToRefreshListView) view(R.id.bill_list)).getRefreshableView();
        waitFor(() -> rows.getAdapter().getCount() == 3);
        String screen = texts();
        // Rows are grouped under month headers, newest first, and the tip sums the CHECKING
        // amounts.
        assertTrue(screen, screen.contains("2026年12月|打车|2026-12-05 10:00:00|8.00|已提现"));
        assertTrue(screen, screen.contains("2026年11月|打车"));
        assertTrue(screen, screen.contains("有5.00元正在对账"));

        click("状态");
        // Filtering by status leaves only the CHECKING bill.
        click("对账中");
        waitFor(() -> rows.getAdapter().getCount() == 1);
        assertTrue(texts().contains("加油|2026-12-02 10:00:00|5.00|对账中"));

        click("全部账单");
        waitFor(() -> rows.getAdapter().getCount() == 3);
        click("来源");
        // Filtering by source leaves the two 打车 bills.
        click("打车");
        waitFor(() -> rows.getAdapter().getCount() == 2);

        // the third source picked, then a reload answers with fewer sources (another account's)
        view(R.id.wallet_bill_source_rl).performClick();
        // Picking the third source sets up a selection that must outlive a reload whose source
        // list is shorter.
        click("加油");
        waitFor(() -> rows.getAdapter().getCount() == 1);
        WalletService.addBill("8602", "2026-12-06 10:00:00", 1, "打车", "4.00", CHECKING);
        // Switching the logged-in user changes the data behind the next reload to one bill from
        // one source.
        logIn("8602");
        pull(((PullToRefreshListView) view(R.id.bill_list)), 300);
        // The third source is still selected but missing from the new list, so the list comes back
        // empty.
        waitFor(() -> rows.getAdapter().getCount() == 0);
        click("状态");
        click("对账中");
        // Status filtering still works after the shorter reload.
        waitFor(() -> texts().contains("打车|2026-12-06 10:00:00|4.00|对账中"));
    }
}
