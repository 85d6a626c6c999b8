/*
 * Shows a caller-owned list in an AdapterView. The count and items come straight from mDataList,
 * and the item id is the position. getView hands every row to the subclass's getItemView
 * unchanged. The list instance passed in is kept, not copied, so callers change it in place and
 * then call notifyDataSetChanged.
 */
package com.caltevan.shuttle.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over a caller-owned list (mDataList); rows are built by getItemView.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    protected Context context;
    protected List<T> mDataList;

    public CommonAdapter(Context context, List<T> mDataList) {
        this.context = context;
        this.mDataList = mDataList;
    }

    @Override
    public int getCount() {
        return mDataList.size();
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
        return getItemView(position, convertView, parent);
    }

    protected abstract View getItemView(int position, View convertView, ViewGroup parent);
}
