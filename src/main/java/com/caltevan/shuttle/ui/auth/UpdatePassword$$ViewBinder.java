/*
 * Connects UpdatePassword's four annotated fields to views in its layout. bind looks up each view
 * by id and casts it to the field's type. unbind sets all four fields back to null so the activity
 * no longer holds the views.
 */
package com.caltevan.shuttle.ui.auth;

import android.view.View;

import butterknife.ButterKnife;

import com.caltevan.shuttle.R;

public class UpdatePassword$$ViewBinder<T extends com.caltevan.shuttle.ui.auth.UpdatePassword> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with the quoted field description when an id is missing from the
   * layout, so a layout edit that drops one of these ids breaks binding at once.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.update_password_title, "field 'title'");
    target.title = finder.castView(view, R.id.update_password_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.input_old_password, "field 'inputOldPassword'");
    target.inputOldPassword = finder.castView(view, R.id.input_old_password, "field 'inputOldPassword'");
    view = finder.findRequiredView(source, R.id.input_new_password, "field 'inputNewPassword'");
    target.inputNewPassword = finder.castView(view, R.id.input_new_password, "field 'inputNewPassword'");
    view = finder.findRequiredView(source, R.id.input_new_password_repeat, "field 'inputNewPasswordRepeat'");
    target.inputNewPasswordRepeat = finder.castView(view, R.id.input_new_password_repeat, "field 'inputNewPasswordRepeat'");
  }

  @Override public void unbind(T target) {
    target.title = null;
    target.inputOldPassword = null;
    target.inputNewPassword = null;
    target.inputNewPasswordRepeat = null;
  }
}
