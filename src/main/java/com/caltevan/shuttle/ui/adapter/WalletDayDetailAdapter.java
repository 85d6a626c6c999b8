/*
 * Fills one row per wallet-day entry from item_wallet_day_detail: the description, the completion
 * time and the price with a leading plus sign. Rows are recycled through a ViewHolder kept in the
 * view's tag, so each row's three text views are looked up only once.
 */
package com.caltevan.shuttle.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caltevan.shuttle.R;
import com.caltevan.shuttle.data.bean.WalletDetailResult;

import java.util.List;

/**
 * The entries of one wallet day, one 60dp row each (WalletDetailAdapter sizes the list by that).
 */
public class WalletDayDetailAdapter extends CommonAdapter<WalletDetailResult.DetailDay> {

    public WalletDayDetailAdapter(Context context, List<WalletDetailResult.DetailDay> mDataList) {
        super(context, mDataList);
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to reuse, so one is inflated, its views are
        // looked up and the holder is parked in the tag. A reused row always carries that holder,
        // so the else branch casts it back.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_wallet_day_detail, null);
            holder.des = (TextView) convertView.findViewById(R.id.wallet_day_detail_des);
            holder.time = (TextView) convertView.findViewById(R.id.wallet_day_detail_time);
            holder.price = (TextView) convertView.findViewById(R.id.wallet_day_detail_price);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        WalletDetailResult.DetailDay detail = mDataList.get(position);
        holder.des.setText(detail.getDes());
        holder.time.setText(detail.getCompletedAt());
        // The price's string form follows the plus sign, e.g. a price of 5 shows as +5.
        holder.price.setText("+" + detail.getPrice());
        return convertView;
    }

    private class ViewHolder {
        private TextView des;
        private TextView time;
        private TextView price;
    }
}
