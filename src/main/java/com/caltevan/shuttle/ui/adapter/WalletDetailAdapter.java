/*
 * Builds one row per day of wallet details, showing the day, its total price and a nested ListView
 * of that day's entries through WalletDayDetailAdapter. The nested list's height is set explicitly
 * to a fixed per-entry height times the entry count, so the row is tall enough for all entries at
 * that height.
 */
package com.caltevan.shuttle.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.caltevan.shuttle.R;
import com.caltevan.shuttle.data.bean.WalletDetailResult;
import com.caltevan.shuttle.util.Dip;

import java.util.List;

public class WalletDetailAdapter extends CommonAdapter<WalletDetailResult.DetailMonth> {
    /**
     * Holds the pixel value Dip.dip2px returns for 60 dp, computed once in the constructor.
     */
    private int height;
    private int tempHeight;

    public WalletDetailAdapter(Context context, List<WalletDetailResult.DetailMonth> mDataList) {
        super(context, mDataList);
        height = Dip.dip2px(context, 60.0F);
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_wallet_detail, null);

            holder.day = (TextView) convertView.findViewById(R.id.wallet_detail_day);
            holder.total = (TextView) convertView.findViewById(R.id.wallet_detail_total);
            holder.dayDetailList = (ListView) convertView.findViewById(R.id.wallet_detail_day_list);
            holder.line = (TextView) convertView.findViewById(R.id.item_wallet_detail_line);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        WalletDetailResult.DetailMonth detailModel = mDataList.get(position);

        // The separator is hidden on the first row only, so no divider appears above the top day.
        if (position == 0) {
            holder.line.setVisibility(View.GONE);
        } else {
            holder.line.setVisibility(View.VISIBLE);
        }

        holder.day.setText(detailModel.getDay());
        holder.total.setText("总计：" + detailModel.getDayTotalPrice());
        // A new nested adapter is built on every bind, so a recycled row never keeps the previous
        // day's entries.
        holder.dayDetailList.setAdapter(new WalletDayDetailAdapter(context, detailModel.getDayDetails()));

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.dayDetailList.getLayoutParams();
        // For example, if height is 120 px and a day has 3 entries, the list is 360 px tall; a day
        // with no entries gets height 0.
        tempHeight = height * detailModel.getDayDetails().size();
        // A ListView inflated with a null parent can have no params yet; then width is set to
        // MATCH_PARENT.
        if (params == null) {
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, tempHeight);
        } else {
            params.height = tempHeight;
        }
        holder.dayDetailList.setLayoutParams(params);

        return convertView;
    }

    private class ViewHolder {
        private TextView day;
        private TextView total;
        private ListView dayDetailList;
        private TextView line;
    }
}
