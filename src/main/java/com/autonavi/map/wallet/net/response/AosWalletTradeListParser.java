/*
 * Parses one page of wallet trade records from a server response into a list that builds up across
 * pages. parser reads the header and rejects any error code other than 1. On page 1 it clears
 * earlier results, then parse stores the total and appends each trade log that parseOrders
 * converts. The caller must set the page with setPage before each parser call so that the reset
 * happens only on the first page.
 */
package com.autonavi.map.wallet.net.response;

import com.autonavi.map.wallet.model.WalletTradeListEntity;
import com.autonavi.sdk.http.app.ServerException;
import com.autonavi.server.AbstractAOSResponser;
import com.autonavi.user.R;
import com.autonavi.user.util.ResUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取钱包账户的交易记录
 */
public class AosWalletTradeListParser extends AbstractAOSResponser {
    //总条数
    private int total = 0;

    private int curPage;

    private ArrayList<WalletTradeListEntity> tradeList = new ArrayList<WalletTradeListEntity>();

    public AosWalletTradeListParser(int page) {
        this.curPage = page;
    }

    @Override
    public void parser(byte[] data) {

        // The errorCode and errorMessage fields used below are set by this header parse.
        JSONObject jo = super.parseHeader(data);

        // Only code 1 counts as success; any other code throws before the body is read, so the
        // list is left unchanged.
        if (errorCode == 1) {
            // Page 1 begins a new listing, so older rows are dropped; later pages append. For
            // example, two pages of 10 records each give 20 entries.
            if (1 == curPage) {
                resetAll();
            }
        } else {
            throw new ServerException(errorCode, errorMessage);
        }
        parse(jo);
    }

    public boolean parse(JSONObject jo) {

        // total comes from the server, so it can differ from tradeList.size(); a missing key gives
        // 0.
        total = jo.optInt("total");

        JSONArray tradeLogs = jo.optJSONArray("tradelogs");

        if (tradeLogs != null) {
            tradeList.addAll(parseOrders(tradeLogs));
        }
        return true;
    }


    public ArrayList<WalletTradeListEntity> getTradeList() {

        return tradeList;
    }


    /**
     * Each call returns a new list. An element that throws JSONException is logged and skipped, so
     * the result can hold fewer entries than the array.
     */
    public ArrayList<WalletTradeListEntity> parseOrders(JSONArray array) {

        ArrayList<WalletTradeListEntity> list = new ArrayList<WalletTradeListEntity>();
        int count = array.length();
        for (int i = 0; i < count; i++) {
            try {
                JSONObject tradeLog = (JSONObject) array.get(i);

                WalletTradeListEntity entity = new WalletTradeListEntity();

                entity.type = tradeLog.optString("type");

                entity.type_display = tradeLog.optString("type_display");

                entity.action_amount = tradeLog.optString("action_amount");

                entity.balance = tradeLog.optString("balance");

                // The server key is action_time, but it is stored in the action_date field.
                entity.action_date = tradeLog.optString("action_time");

                entity.comment = tradeLog.optString("comment");

                list.add(entity);

            } catch (JSONException e) {
                e.printStackTrace();

            }
        }

        return list;
    }


    public void resetAll() {
        this.tradeList.clear();
    }


    public void setPage(int page) {
        this.curPage = page;
    }


    public int getPage() {
        return this.curPage;
    }


    public int getTotalSize() {
        return this.total;
    }


    public String getErrorDesc() {
        return getErrorDesc(errorCode);
    }


    @Override
    public String getErrorDesc(int errorCode) {
        // Codes 0, 3, 4 and 5 all map to the same query-failure text, and 14 asks the user to log
        // in again. Any other code returns the errorMessage already stored, such as the one from
        // the header. Each matched case overwrites that field.
        switch (errorCode) {
            case 14:
                this.errorMessage = ResUtil.getString(R.string.wallet_relogin);
                break;
            case 0:
                this.errorMessage = ResUtil.getString(R.string.query_fail);
                break;
            case 3:
                this.errorMessage = ResUtil.getString(R.string.query_fail);
                break;
            case 4:
                this.errorMessage = ResUtil.getString(R.string.query_fail);
                break;
            case 5:
                this.errorMessage = ResUtil.getString(R.string.query_fail);
                break;
            default:
                break;
        }
        return this.errorMessage;
    }
}
