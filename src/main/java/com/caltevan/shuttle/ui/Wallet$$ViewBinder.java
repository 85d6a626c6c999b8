/*
 * Connects Wallet's money and role text views to its fields by resource id, failing with the field
 * name if either view is missing. unbind sets both fields back to null.
 */
package com.caltevan.shuttle.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.caltevan.shuttle.R;

public class Wallet$$ViewBinder<T extends com.caltevan.shuttle.ui.Wallet> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.wallet_money, "field 'moneyText'");
    target.moneyText = finder.castView(view, R.id.wallet_money, "field 'moneyText'");
    view = finder.findRequiredView(source, R.id.wallet_role, "field 'roleName'");
    target.roleName = finder.castView(view, R.id.wallet_role, "field 'roleName'");
  }

  @Override public void unbind(T target) {
    target.moneyText = null;
    target.roleName = null;
  }
}
