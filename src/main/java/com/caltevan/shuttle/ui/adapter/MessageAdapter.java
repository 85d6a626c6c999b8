/*
 * Binds MessageModel items to message rows: title, content and time text, a top marker, and a
 * detail link that passes the item's outUrl to IntentUtil.startWeb with a fixed title. Each row is
 * reused through a ViewHolder kept in the view's tag.
 */
package com.caltevan.shuttle.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltevan.shuttle.R;
import com.caltevan.shuttle.data.bean.MessageModel;
import com.caltevan.shuttle.data.enums.BooleanType;
import com.caltevan.shuttle.util.IntentUtil;
import com.caltevan.shuttle.util.TextUtil;

import java.util.List;

public class MessageAdapter extends CommonAdapter<MessageModel> {

    /**
     * Items are read back from the mDataList handed to CommonAdapter.
     */
    public MessageAdapter(Context context, List<MessageModel> mDataList) {
        super(context, mDataList);
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_message, null);
            mHolder.messageType = (TextView) convertView.findViewById(R.id.message_type);
            mHolder.messageTop = (ImageView) convertView.findViewById(R.id.message_top);
            mHolder.messageContent = (TextView) convertView.findViewById(R.id.message_content);
            mHolder.detailLayout = (LinearLayout) convertView.findViewById(R.id.layout_message_detail);
            mHolder.timeText = (TextView) convertView.findViewById(R.id.message_time);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        // Declared final so the click listener can read this row's model. The listener is set
        // again on every bind, so a recycled row opens its current item's URL.
        final MessageModel model = mDataList.get(position);
        mHolder.messageType.setText(model.getTitle());
        mHolder.messageContent.setText(model.getContent());
        mHolder.timeText.setText(model.getTime());
        // The detail link is hidden when outUrl is empty.
        mHolder.detailLayout.setVisibility(TextUtil.isEmptyString(model.getOutUrl()) ? View.GONE : View.VISIBLE);
        // The first row always shows the top marker; any other row shows it only when stick is
        // TRUE.
        if (position == 0 || model.getStick() == BooleanType.TRUE) {
            mHolder.messageTop.setVisibility(View.VISIBLE);
        } else {
            mHolder.messageTop.setVisibility(View.GONE);
        }
        mHolder.detailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtil.startWeb(context, "消息详情", model.getOutUrl());
            }
        });
        return convertView;
    }

    private class ViewHolder {
        private TextView messageType;
        private ImageView messageTop;
        private TextView messageContent;
        private LinearLayout detailLayout;
        private TextView timeText;
    }
}
