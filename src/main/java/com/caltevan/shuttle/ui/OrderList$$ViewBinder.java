/*
 * Looks up each of the six views that OrderList uses by its resource id in the given source,
 * stores it in the matching field of the target, and clears those fields again on unbind.
 * OrderList.create calls ButterKnife.bind, which runs bind, so the fields are only set after that
 * call and must not be read once unbind has run.
 */
package com.caltevan.shuttle.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.caltevan.shuttle.R;
import com.caltevan.shuttle.ui.widget.GrabText;
import com.caltevan.shuttle.ui.widget.Title;
import com.caltevan.shuttle.ui.widget.XListView;

public class OrderList$$ViewBinder<T extends OrderList> implements ButterKnife.ViewBinder<T> {
    /**
     * Each field takes two steps. First the view is found by id, then it is cast to the field's
     * type. The quoted field name is only used to describe the field in the error raised when
     * either step fails.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // A required view must exist in the layout. If R.id.list_order is missing, binding stops
        // here with an exception rather than leaving listView null.
        view = (View) finder.findRequiredView(source, R.id.list_order, "field 'listView'");
        target.listView = (XListView) finder.castView(view, R.id.list_order, "field 'listView'");
        view = (View) finder.findRequiredView(source, R.id.list_order_title, "field 'title'");
        target.title = (Title) finder.castView(view, R.id.list_order_title, "field 'title'");
        view = (View) finder.findRequiredView(source, R.id.layout_order_list_no_open, "field 'noOpenLayout'");
        target.noOpenLayout = (LinearLayout) finder.castView(view, R.id.layout_order_list_no_open, "field 'noOpenLayout'");
        view = (View) finder.findRequiredView(source, R.id.layout_order_list_no, "field 'noOrderLayout'");
        target.noOrderLayout = (RelativeLayout) finder.castView(view, R.id.layout_order_list_no, "field 'noOrderLayout'");
        view = (View) finder.findRequiredView(source, R.id.order_list_no_phone, "field 'noOrderPhone'");
        target.noOrderPhone = (TextView) finder.castView(view, R.id.order_list_no_phone, "field 'noOrderPhone'");
        view = (View) finder.findRequiredView(source, R.id.order_list_phone, "field 'noOpenPhone'");
        target.noOpenPhone = (GrabText) finder.castView(view, R.id.order_list_phone, "field 'noOpenPhone'");
    }

    /**
     * This drops the target's references to all six views, so any of these fields read after this
     * point is null.
     */
    @Override public void unbind(T target) {
        target.listView = null;
        target.title = null;
        target.noOpenLayout = null;
        target.noOrderLayout = null;
        target.noOrderPhone = null;
        target.noOpenPhone = null;
    }
}
