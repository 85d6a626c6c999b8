/*
 * Finds the name field, the password field and the remember-password icon of a Login by id and
 * assigns them, setting the three fields back to null on unbind; a missing id or a view of the
 * wrong type fails with the quoted field description.
 */
package com.caltevan.shuttle.ui.auth;

import android.view.View;

import butterknife.ButterKnife;

import com.caltevan.shuttle.R;

public class Login$$ViewBinder<T extends Login> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.input_name, "field 'inputName'");
    target.inputName = finder.castView(view, R.id.input_name, "field 'inputName'");
    view = finder.findRequiredView(source, R.id.input_password, "field 'inputPassword'");
    target.inputPassword = finder.castView(view, R.id.input_password, "field 'inputPassword'");
    view = finder.findRequiredView(source, R.id.remember_password_icon, "field 'rememberIcon'");
    target.rememberIcon = finder.castView(view, R.id.remember_password_icon, "field 'rememberIcon'");
  }

  @Override public void unbind(T target) {
    target.inputName = null;
    target.inputPassword = null;
    target.rememberIcon = null;
  }
}
