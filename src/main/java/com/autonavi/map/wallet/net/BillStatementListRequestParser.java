/*
 * Turns the JSON reply of the bill list request into model objects. Each static method reads one
 * part of the same JSONObject: the sources, the statements, the tip text and the total count.
 * Missing fields fall back to the opt defaults instead of failing. The statement parser drops each
 * bill whose entry or time cannot be read, so its list can be shorter than the reply's bills
 * array.
 */
package com.autonavi.map.wallet.net;

import com.autonavi.map.wallet.model.WalletBillSource;
import com.autonavi.map.wallet.model.WalletBillStatement;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the reply of ws/wallet/bills: total, tip, sources [{id, name, icon}] and bills
 * [{action_time, type, type_display, action_amount, status, status_display}].
 */
public class BillStatementListRequestParser {

    /**
     * Null when the reply has no sources array, so the caller keeps the sources it has.
     */
    public static List<WalletBillSource> parseSourceList(JSONObject response) {
        // optJSONArray gives null both when the key is absent and when its value is not an array.
        JSONArray array = response.optJSONArray("sources");
        if (array == null) {
            return null;
        }
        List<WalletBillSource> list = new ArrayList<WalletBillSource>();
        for (int i = 0; i < array.length(); i++) {
            // Entries that are not objects are skipped. A missing id, name or icon becomes ""
            // through optString.
            JSONObject source = array.optJSONObject(i);
            if (source != null) {
                list.add(new WalletBillSource(source.optString("id"), source.optString("name"), source.optString("icon")));
            }
        }
        return list;
    }

    /**
     * Never null. A bill whose action_time is not "yyyy-MM-dd HH:mm:ss" is skipped, so every
     * statement has a date.
     */
    public static List<WalletBillStatement> parseBillStatementList(JSONObject response) {
        List<WalletBillStatement> list = new ArrayList<WalletBillStatement>();
        JSONArray array = response.optJSONArray("bills");
        if (array == null) {
            return list;
        }
        // A new formatter for each call means concurrent calls never share one SimpleDateFormat,
        // which is not thread-safe. Locale.US makes the parse independent of the device locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        for (int i = 0; i < array.length(); i++) {
            try {
                // getJSONObject throws when the entry is not an object. The catch below skips only
                // that bill, and the loop goes on.
                JSONObject bill = array.getJSONObject(i);
                String actionTime = bill.optString("action_time");
                GregorianCalendar date = new GregorianCalendar();
                // A missing action_time is read as "", and parse throws ParseException on it, so
                // the bill is dropped and no statement is left without a date.
                date.setTime(format.parse(actionTime));
                // A missing type or status becomes 0 through optInt, and a missing or non-numeric
                // amount becomes 0 through the given default.
                list.add(new WalletBillStatement.Builder()
                        .setDate(date)
                        .setActionTime(actionTime)
                        .setTypeNumber(bill.optInt("type"))
                        .setTypeDescription(bill.optString("type_display"))
                        .setAmount(bill.optDouble("action_amount", 0))
                        .setStatusNumber(bill.optInt("status"))
                        .setStatusDescription(bill.optString("status_display"))
                        .build());
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    public static String parseTipMessage(JSONObject response) {
        // Gives "", never null, when the reply has no tip.
        return response.optString("tip");
    }

    public static int parseTotalNumberOfStatements(JSONObject response) {
        // 0 when total is missing or not a number, whatever the size of the bills array.
        return response.optInt("total");
    }
}
