/*
 * Connects WalletDetail's month total, month label, record list and the two month arrows to its
 * fields by resource id. bind looks each view up as required, so a layout without one of these ids
 * fails with a message naming the field. unbind sets all five fields back to null.
 */
package com.caltevan.shuttle.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.caltevan.shuttle.R;

public class WalletDetail$$ViewBinder<T extends com.caltevan.shuttle.ui.WalletDetail> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.wallet_detail_money, "field 'moneyText'");
    target.moneyText = finder.castView(view, R.id.wallet_detail_money, "field 'moneyText'");
    view = finder.findRequiredView(source, R.id.wallet_detail_month, "field 'monthText'");
    target.monthText = finder.castView(view, R.id.wallet_detail_month, "field 'monthText'");
    view = finder.findRequiredView(source, R.id.wallet_detail_list, "field 'listView'");
    target.listView = finder.castView(view, R.id.wallet_detail_list, "field 'listView'");
    view = finder.findRequiredView(source, R.id.wallet_detail_next_month, "field 'nextMonth'");
    target.nextMonth = finder.castView(view, R.id.wallet_detail_next_month, "field 'nextMonth'");
    view = finder.findRequiredView(source, R.id.wallet_detail_pre_month, "field 'preMonth'");
    target.preMonth = finder.castView(view, R.id.wallet_detail_pre_month, "field 'preMonth'");
  }

  /**
   * Clears the same five fields that bind sets.
   */
  @Override public void unbind(T target) {
    target.moneyText = null;
    target.monthText = null;
    target.listView = null;
    target.nextMonth = null;
    target.preMonth = null;
  }
}
