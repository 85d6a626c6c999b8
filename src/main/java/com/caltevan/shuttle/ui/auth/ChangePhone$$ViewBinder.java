/*
 * Connects the four @Bind fields of ChangePhone to views in its layout: bind looks each id up as a
 * required view and casts it to the field's type, passing the field name as the text for error
 * reports, and unbind sets the same four fields back to null so the activity stops holding those
 * views.
 */
package com.caltevan.shuttle.ui.auth;

import android.view.View;

import butterknife.ButterKnife;

import com.caltevan.shuttle.R;

public class ChangePhone$$ViewBinder<T extends ChangePhone> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.change_phone_title, "field 'title'");
    target.title = finder.castView(view, R.id.change_phone_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.input_change_phone, "field 'inputPhone'");
    target.inputPhone = finder.castView(view, R.id.input_change_phone, "field 'inputPhone'");
    view = finder.findRequiredView(source, R.id.input_change_password, "field 'inputCode'");
    target.inputCode = finder.castView(view, R.id.input_change_password, "field 'inputCode'");
    view = finder.findRequiredView(source, R.id.change_phone_code_query, "field 'getCode'");
    target.getCode = finder.castView(view, R.id.change_phone_code_query, "field 'getCode'");
  }

  @Override
  public void unbind(T target) {
    target.title = null;
    target.inputPhone = null;
    target.inputCode = null;
    target.getCode = null;
  }
}
