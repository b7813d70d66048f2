/*
 * Binds one bill statement to each list row. getView fills the month line, source, amount, time
 * and status from the statement, then finds the row's icon by matching the statement's type number
 * against each source's id. Both lists are held by reference, not copied, so the rows follow
 * whatever the page puts in them once the adapter is notified.
 */
package com.autonavi.map.wallet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.autonavi.common.CC;
import com.autonavi.map.wallet.model.WalletBillSource;
import com.autonavi.map.wallet.model.WalletBillStatement;
import com.autonavi.user.R;

import java.util.List;
import java.util.Locale;

/**
 * 账单列表: one row per statement, with a month line above the first statement of each month. The
 * lists are the page's own, refilled in place.
 */
public class WalletBillListAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<WalletBillStatement> mStatements;
    private final List<WalletBillSource> mSources;

    public WalletBillListAdapter(Context context, List<WalletBillStatement> statements, List<WalletBillSource> sources) {
        this.mContext = context;
        this.mStatements = statements;
        this.mSources = sources;
    }

    @Override
    public int getCount() {
        // The row count is the statement count; the sources list only supplies icons and never
        // changes it.
        return mStatements.size();
    }

    @Override
    public Object getItem(int position) {
        return mStatements.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the lists are refilled.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps the texts, visibility and icon of the statement it last showed,
        // which is why every field below is set again on each call, not only after inflating.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.wallet_bill_list_item, parent, false);
        }
        WalletBillStatement stmt = mStatements.get(position);
        TextView monthLine = (TextView) convertView.findViewById(R.id.month_line);
        monthLine.setText(stmt.getMonth());
        // A null month hides the line with GONE, leaving no gap. Setting visibility on every call
        // also hides the line again when a recycled row showed a month before.
        monthLine.setVisibility(stmt.getMonth() == null ? View.GONE : View.VISIBLE);
        ((TextView) convertView.findViewById(R.id.source)).setText(stmt.getTypeDescription());
        ((TextView) convertView.findViewById(R.id.money)).setText(String.format(Locale.US, "%.2f", stmt.getAmount()));
        ((TextView) convertView.findViewById(R.id.time)).setText(stmt.getActionTime());
        ((TextView) convertView.findViewById(R.id.status)).setText(stmt.getStatusDescription());

        // The statement's type number is the id of its source, which carries the icon; without one
        // the default icon shows.
        ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
        // Reset for each row so that a recycled row never keeps the previous statement's icon.
        String iconUrl = null;
        for (WalletBillSource source : mSources) {
            // The int is turned into a string before comparing, so type 3 matches a source id of
            // "3" but not "03". The loop does not stop at a match, so when two sources share an
            // id, the later one's icon is used.
            if (String.valueOf(stmt.getTypeNumber()).equals(source.getId())) {
                iconUrl = source.getIconUrl();
            }
        }
        CC.bind(icon, iconUrl, null, R.drawable.wallet_bill_icon);
        return convertView;
    }
}
