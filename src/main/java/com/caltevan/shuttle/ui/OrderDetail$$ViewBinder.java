/*
 * Binds the eleven views of the order detail screen to the target's fields and clears them on
 * unbind. For each field, bind looks the view up by id with findRequiredView, whose description
 * string names the field if the view is missing, and then casts it to the field's type with
 * castView.
 */
package com.caltevan.shuttle.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.caltevan.shuttle.R;
import com.caltevan.shuttle.ui.widget.AddressText;
import com.caltevan.shuttle.ui.widget.EvaluateEdit;
import com.caltevan.shuttle.ui.widget.EvaluateView;

public class OrderDetail$$ViewBinder<T extends OrderDetail> implements ButterKnife.ViewBinder<T> {
  /**
   * The local view is reused for every lookup. Each pair of calls sets one field, and the pairs do
   * not depend on each other.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.order_detail_call, "field 'callPhone'");
    target.callPhone = finder.<ImageView>castView(view, R.id.order_detail_call, "field 'callPhone'");
    view = finder.findRequiredView(source, R.id.order_detail_head, "field 'headImage'");
    target.headImage = finder.<ImageView>castView(view, R.id.order_detail_head, "field 'headImage'");
    view = finder.findRequiredView(source, R.id.order_detail_name, "field 'nameText'");
    target.nameText = finder.<TextView>castView(view, R.id.order_detail_name, "field 'nameText'");
    view = finder.findRequiredView(source, R.id.order_detail_type, "field 'orderType'");
    target.orderType = finder.<ImageView>castView(view, R.id.order_detail_type, "field 'orderType'");
    view = finder.findRequiredView(source, R.id.order_detail_address_start, "field 'startAddress'");
    target.startAddress = finder.<AddressText>castView(view, R.id.order_detail_address_start, "field 'startAddress'");
    view = finder.findRequiredView(source, R.id.order_detail_address_end, "field 'endAddress'");
    target.endAddress = finder.<AddressText>castView(view, R.id.order_detail_address_end, "field 'endAddress'");
    view = finder.findRequiredView(source, R.id.order_detail_money, "field 'moneyText'");
    target.moneyText = finder.<TextView>castView(view, R.id.order_detail_money, "field 'moneyText'");
    // Both evaluation views are bound. OrderDetail shows one and hides the other depending on
    // whether the order is already rated.
    view = finder.findRequiredView(source, R.id.order_detail_edit_evaluate, "field 'evaluateEdit'");
    target.evaluateEdit = finder.<EvaluateEdit>castView(view, R.id.order_detail_edit_evaluate, "field 'evaluateEdit'");
    view = finder.findRequiredView(source, R.id.order_detail_view_evaluate, "field 'evaluateView'");
    target.evaluateView = finder.<EvaluateView>castView(view, R.id.order_detail_view_evaluate, "field 'evaluateView'");
    view = finder.findRequiredView(source, R.id.order_detail_submit_evaluate, "field 'submit'");
    target.submit = finder.<TextView>castView(view, R.id.order_detail_submit_evaluate, "field 'submit'");
    // The scroll view is bound here as well; OrderDetail posts a scroll to its top once loading
    // has started.
    view = finder.findRequiredView(source, R.id.scroll_order_detail, "field 'scrollView'");
    target.scrollView = finder.<ScrollView>castView(view, R.id.scroll_order_detail, "field 'scrollView'");
  }

  /**
   * unbind nulls each of the eleven fields that bind set, so the target keeps no reference to the
   * views and they must not be used after this call.
   */
  @Override public void unbind(T target) {
    target.callPhone = null;
    target.headImage = null;
    target.nameText = null;
    target.orderType = null;
    target.startAddress = null;
    target.endAddress = null;
    target.moneyText = null;
    target.evaluateEdit = null;
    target.evaluateView = null;
    target.submit = null;
    target.scrollView = null;
  }
}
