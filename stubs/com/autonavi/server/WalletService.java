// Stand-in for the map app's wallet service: per user the bills (income by source and status), the trade log, the Alipay account and cash-outs to it, in memory.
package com.autonavi.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Answers the wallet paths by path prefix from per-uid state held only in static maps of this
 * process, so every balance, bill, trade log and Alipay binding starts empty and lasts only as
 * long as the process; bills come only from addBill and Alipay accounts only from setAlipay, while
 * answer and its helpers read them and cashOut changes them.
 */
public class WalletService implements AosServer.Service {
    /** Bill statuses (the index the bill page sends as its filter; 0 = all). */
    public static final int CHECKING = 1, AVAILABLE = 2, CASHING_OUT = 3, CASHED_OUT = 5;
    private static final String[] STATUS_NAMES = {"", "对账中", "可提现", "提现中", "提现失败", "已提现", "冻结中"};
    private static final String[] STATUS_KEYS = {"total", "checking", "available", "cashouting", "failure", "success", "freeze"};
    /** Cash-outs a user may make a day. */
    private static final int CASHOUTS_A_DAY = 1;

    private static class Wallet {
        final List<JSONObject> bills = new ArrayList<JSONObject>();
        /** Newest first. */
        final List<JSONObject> trades = new ArrayList<JSONObject>();
    }

    private static final Map<String, Wallet> wallets = new LinkedHashMap<String, Wallet>();
    /** Alipay accounts {name, account, certified} by owner: a uid, or a Taobao token for the account behind it. */
    private static final Map<String, String[]> alipay = new LinkedHashMap<String, String[]>();

    private static Wallet wallet(String uid) {
        Wallet wallet = wallets.get(uid);
        if (wallet == null) {
            wallet = new Wallet();
            wallets.put(uid, wallet);
        }
        return wallet;
    }

    /** Sets (name null: removes) the Alipay account of a uid or of a Taobao token. */
    public static void setAlipay(String owner, String name, String account, boolean certified) {
        if (name == null) {
            alipay.remove(owner);
        } else {
            alipay.put(owner, new String[] {name, account, String.valueOf(certified)});
        }
    }

    /**
     * Adds a bill (time "yyyy-MM-dd HH:mm:ss", amount "12.50") of a source; an available one raises
     * the balance and adds a trade-log row.
     */
    public static void addBill(String uid, String time, int source, String sourceName, String amount, int status)
            throws JSONException {
        Wallet wallet = wallet(uid);
        wallet.bills.add(new JSONObject().put("action_time", time).put("type", source)
                .put("type_display", sourceName).put("action_amount", new BigDecimal(amount)).put("status", status)
                .put("status_display", STATUS_NAMES[status]));
        if (status == AVAILABLE) {
            wallet.trades.add(0, new JSONObject().put("type", "1").put("type_display", sourceName)
                    .put("action_amount", "+" + amount).put("balance", sum(wallet, AVAILABLE).toPlainString())
                    .put("action_time", time).put("comment", ""));
        }
    }

    /** Sum of the amounts of the bills with the status (0: all). */
    private static BigDecimal sum(Wallet wallet, int status) throws JSONException {
        BigDecimal sum = new BigDecimal("0.00");
        for (JSONObject bill : wallet.bills) {
            if (status == 0 || bill.getInt("status") == status) {
                sum = sum.add(new BigDecimal(bill.get("action_amount").toString()));
            }
        }
        return sum.setScale(2);
    }

    @Override
    public JSONObject answer(String path, Map<String, Object> params, Map<String, String> cookies) throws JSONException {
        String uid = AosServer.uid(cookies);
        if (uid == null) {
            return answer(14, "not logged in");
        }
        Wallet wallet = wallet(uid);
        if (path.startsWith("ws/wallet/amount")) {
            JSONObject amounts = new JSONObject().put("balance", sum(wallet, AVAILABLE).toPlainString());
            for (int status = 0; status < STATUS_KEYS.length; status++) {
                amounts.put(STATUS_KEYS[status], sum(wallet, status).toPlainString());
            }
            return answer(1, "ok").put("wallet", amounts);
        }
        if (path.startsWith("ws/wallet/tradelog/list")) {
            return answer(1, "ok").put("total", wallet.trades.size()).put("tradelogs", pageOf(wallet.trades, params));
        }
        if (path.startsWith("ws/auth/get-alipay-info")) {
            boolean own = "0".equals(params.get("type"));
            String[] account = alipay.get(own ? uid : String.valueOf(params.get("top_token")));
            if (account == null) {
                // own: no Alipay (Taobao) account bound; a token: authorisation no longer valid
                return own ? answer(59, "no alipay account bound") : answer(24, "authorisation expired");
            }
            return answer(1, "ok").put("alipay_name", account[0]).put("alipay_account", account[1])
                    .put("certified", Boolean.parseBoolean(account[2])).put("result", true);
        }
        if (path.startsWith("ws/wallet/cashout/request")) {
            return cashOut(uid, wallet, params);
        }
        if (path.startsWith("ws/wallet/bills")) {
            return bills(wallet, params);
        }
        return answer(11, "no such wallet call");
    }

    private static JSONObject cashOut(String uid, Wallet wallet, Map<String, Object> params) throws JSONException {
        String[] account = alipay.get("2".equals(params.get("type")) ? String.valueOf(params.get("top_token")) : uid);
        if (account == null) {
            return answer(5, "authorisation expired");
        }
        if (!Boolean.parseBoolean(account[2])) {
            return answer(123, "alipay account not certified");
        }
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        int cashOuts = 0;
        for (JSONObject trade : wallet.trades) {
            if ("2".equals(trade.getString("type")) && trade.getString("action_time").startsWith(today)) {
                cashOuts++;
            }
        }
        if (cashOuts >= CASHOUTS_A_DAY) {
            return answer(144, "cash-out limit reached");
        }
        BigDecimal amount = sum(wallet, AVAILABLE);
        if (amount.signum() == 0) {
            return answer(2, "nothing to cash out");
        }
        // A cash-out only moves the available bills to cashing out; no call here ever moves a bill
        // on to cashed out or failed, so those statuses and their totals stay at 0.00 unless
        // addBill is given them directly.
        for (JSONObject bill : wallet.bills) {
            if (bill.getInt("status") == AVAILABLE) {
                bill.put("status", CASHING_OUT).put("status_display", STATUS_NAMES[CASHING_OUT]);
            }
        }
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        wallet.trades.add(0, new JSONObject().put("type", "2").put("type_display", "提现")
                .put("action_amount", "-" + amount.toPlainString()).put("balance", "0.00")
                .put("action_time", now).put("comment", "支付宝 " + account[1]));
        return answer(1, "ok").put("amount", amount.toPlainString()).put("username", account[0])
                .put("alipay_account", account[1]).put("status", CASHING_OUT);
    }

    /** The bills of the status (0: all) and source (absent: all), newest first; the sources of all bills; a tip on bills in checking. */
    private static JSONObject bills(Wallet wallet, Map<String, Object> params) throws JSONException {
        int status = ((Number) params.get("status")).intValue();
        Object source = params.get("source_id");
        List<JSONObject> matching = new ArrayList<JSONObject>();
        JSONArray sources = new JSONArray();
        List<String> sourceIds = new ArrayList<String>();
        BigDecimal checking = sum(wallet, CHECKING);
        for (JSONObject bill : wallet.bills) {
            String id = bill.get("type").toString();
            if (!sourceIds.contains(id)) {
                sourceIds.add(id);
                sources.put(new JSONObject().put("id", id).put("name", bill.getString("type_display")).put("icon", ""));
            }
            if ((status == 0 || bill.getInt("status") == status) && (source == null || source.toString().equals(id))) {
                int at = 0;
                while (at < matching.size() && matching.get(at).getString("action_time")
                        .compareTo(bill.getString("action_time")) >= 0) {
                    at++;
                }
                matching.add(at, bill);
            }
        }
        String tip = checking.signum() == 0 ? "" : "有" + checking.toPlainString() + "元正在对账，对账后可提现";
        return answer(1, "ok").put("total", matching.size()).put("bills", pageOf(matching, params))
                .put("sources", sources).put("tip", tip);
    }

    private static JSONArray pageOf(List<JSONObject> rows, Map<String, Object> params) {
        int size = ((Number) params.get("pagesize")).intValue();
        int from = (((Number) params.get("pagenum")).intValue() - 1) * size;
        JSONArray page = new JSONArray();
        for (int i = Math.max(0, from); i < Math.min(rows.size(), from + size); i++) {
            page.put(rows.get(i));
        }
        return page;
    }

    private static JSONObject answer(int code, String message) throws JSONException {
        return new JSONObject().put("code", code).put("message", message);
    }
}
