/*
 * Looks up the four views of the find-password screen by id in source and assigns them to the
 * matching fields of a FindPassword, then sets those fields back to null on unbind.
 */
package com.caltevan.shuttle.ui.auth;

import android.view.View;

import butterknife.ButterKnife;

import com.caltevan.shuttle.R;

public class FindPassword$$ViewBinder<T extends FindPassword> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description if the id is absent, and castView
    // converts the view to each field's declared type.
    view = finder.findRequiredView(source, R.id.find_password_title, "field 'title'");
    target.title = finder.castView(view, R.id.find_password_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.input_register_phone, "field 'inputPhone'");
    target.inputPhone = finder.castView(view, R.id.input_register_phone, "field 'inputPhone'");
    view = finder.findRequiredView(source, R.id.click_find_password_code, "field 'getCode'");
    target.getCode = finder.castView(view, R.id.click_find_password_code, "field 'getCode'");
    view = finder.findRequiredView(source, R.id.input_find_password_code, "field 'inputCode'");
    target.inputCode = finder.castView(view, R.id.input_find_password_code, "field 'inputCode'");
  }

  @Override public void unbind(T target) {
    target.title = null;
    target.inputPhone = null;
    target.getCode = null;
    target.inputCode = null;
  }
}
