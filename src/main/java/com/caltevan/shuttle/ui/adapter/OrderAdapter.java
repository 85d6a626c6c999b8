/*
 * Builds list rows for orders, each showing start and end addresses, a type icon, the order time
 * and a state label; views are looked up once per inflated row and kept in a ViewHolder tag for
 * reuse. The state decides two things: only completed orders show the arrow and open the
 * OrderDetail screen on tap, and only the RESET state is drawn in the title color while every
 * other state is gray.
 */
package com.caltevan.shuttle.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltevan.shuttle.R;
import com.caltevan.shuttle.data.bean.Order;
import com.caltevan.shuttle.data.enums.OrderFinishState;
import com.caltevan.shuttle.ui.OrderDetail;
import com.caltevan.shuttle.ui.widget.AddressText;
import com.caltevan.shuttle.util.IntentUtil;

import java.util.List;

public class OrderAdapter extends CommonAdapter<Order> {

    public OrderAdapter(Context context, List<Order> mDataList) {
        super(context, mDataList);
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating with a null parent means the item layout's root layout params are not
            // applied; inflation happens only when there is no recycled row to reuse.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_order, null);

            holder.time = (TextView) convertView.findViewById(R.id.order_create_time);
            holder.orderType = (ImageView) convertView.findViewById(R.id.order_type);
            holder.state = (TextView) convertView.findViewById(R.id.order_state);
            holder.startAddress = (AddressText) convertView.findViewById(R.id.order_start_address);
            holder.endAddress = (AddressText) convertView.findViewById(R.id.order_end_address);
            holder.next = (ImageView) convertView.findViewById(R.id.order_next);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.layout_item_order_click);

            // Storing the holder on the row lets later binds of a recycled row skip the
            // findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // order is final so the click listener created below captures the order of this bind; each
        // bind of a completed row attaches a new listener for its own order.
        final Order order = mDataList.get(position);
        holder.startAddress.setAddress(order.getStartAddr());
        holder.endAddress.setAddress(order.getEndAddr());
        holder.orderType.setImageResource(order.getTypeIcon());
        holder.time.setText(order.getOrderTime());

        OrderFinishState state = OrderFinishState.valuesOf(order.getState());
        holder.state.setText(state.getValue());

        if (state == OrderFinishState.COMPLETED) {
            holder.next.setVisibility(View.VISIBLE);
            // The state tag on the clickable layout is what the listener reads at click time.
            holder.layout.setTag(state);
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OrderFinishState orderState = (OrderFinishState) v.getTag();
                    // Because the else branch clears the tag but leaves the old listener attached,
                    // a row recycled from a completed order into another state does nothing on
                    // tap.
                    if (orderState != null && orderState == OrderFinishState.COMPLETED) {
                        Bundle bundle = new Bundle();
                        bundle.putString("productNum", order.getProductNum());
                        bundle.putString("orderId", order.getOrderDto().getOrderId());
                        IntentUtil.startActivity(context, OrderDetail.class, bundle);
                    }
                }
            });
        } else {
            holder.layout.setTag(null);
            holder.next.setVisibility(View.INVISIBLE);
        }

        if (state == OrderFinishState.RESET) {
            holder.state.setTextColor(context.getResources().getColor(R.color.title));
        } else {
            holder.state.setTextColor(context.getResources().getColor(R.color.text_gray));
        }

        return convertView;
    }

    private class ViewHolder {
        private TextView time;
        private ImageView orderType;
        private TextView state;
        private AddressText startAddress;
        private AddressText endAddress;
        private ImageView next;
        private LinearLayout layout;
    }
}
