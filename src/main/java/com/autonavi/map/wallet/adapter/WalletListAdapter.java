/*
 * Shows one trade log entry per row: a title, a date, an amount and an optional comment line, each
 * taken straight from the entity's fields. The list can be replaced through setDataList and may be
 * null, in which case the list shows no rows.
 */
package com.autonavi.map.wallet.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.autonavi.map.wallet.model.WalletTradeListEntity;
import com.autonavi.user.R;

import java.util.ArrayList;

/**
 * 钱包交易记录列表: one row per trade log entry. The list may be null until the first page arrives.
 */
public class WalletListAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * Not final because setDataList replaces the whole list; null means no page has arrived yet.
     */
    private ArrayList<WalletTradeListEntity> mDataList;

    public WalletListAdapter(Context context, ArrayList<WalletTradeListEntity> dataList) {
        this.mContext = context;
        this.mDataList = dataList;
    }

    /**
     * Only swaps the reference, so the list redraws only after the caller calls
     * notifyDataSetChanged.
     */
    public void setDataList(ArrayList<WalletTradeListEntity> dataList) {
        this.mDataList = dataList;
    }

    @Override
    public int getCount() {
        // The null check lives here because the list asks getItem and getView only for positions
        // below this count, so with a null list they are not reached.
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.wallet_list_item, parent, false);
        }
        WalletTradeListEntity entity = mDataList.get(position);
        ((TextView) convertView.findViewById(R.id.title)).setText(entity.type_display);
        ((TextView) convertView.findViewById(R.id.time)).setText(entity.action_date);
        ((TextView) convertView.findViewById(R.id.money)).setText(entity.action_amount);
        // The comment line shows only when the entry has one.
        TextView detail = (TextView) convertView.findViewById(R.id.detail);
        detail.setText(entity.comment);
        // TextUtils.isEmpty treats both null and "" as empty. Visibility is set on every call so
        // that a recycled row that showed a comment is hidden again.
        detail.setVisibility(TextUtils.isEmpty(entity.comment) ? View.GONE : View.VISIBLE);
        return convertView;
    }
}
