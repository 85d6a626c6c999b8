/*
 * Builds numbered list rows from WebData titles, inflating item_about_panda only when no recycled
 * view is given and caching its two TextViews in a ViewHolder tag.
 */
package com.caltevan.shuttle.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caltevan.shuttle.R;
import com.caltevan.shuttle.data.bean.WebData;

import java.util.List;

public class PandaListAdapter extends BaseAdapter<WebData> {

    public PandaListAdapter(Context context, List<WebData> list) {
        super(context, list);
    }

    @Override
    public View getViews(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = View.inflate(context, R.layout.item_about_panda, null);
            holder.line = (TextView) convertView.findViewById(R.id.tv_line);
            holder.detail = (TextView) convertView.findViewById(R.id.tv_panda);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The int addition happens before the string join, so position 0 with title "A" shows
        // "1.A", and position 9 shows "10." followed by its title.
        holder.detail.setText(position + 1 + "." + list.get(position).getTitle());

        return convertView;
    }

    class ViewHolder {
        TextView line;
        TextView detail;
    }

}
