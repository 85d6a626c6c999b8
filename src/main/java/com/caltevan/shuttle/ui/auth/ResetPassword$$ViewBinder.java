/*
 * Binds the title bar and the two new-password fields of a ResetPassword to their views by id and
 * sets them back to null on unbind; each lookup requires the view to exist and to match the
 * field's type, and reports the quoted field name otherwise.
 */
package com.caltevan.shuttle.ui.auth;

import android.view.View;

import butterknife.ButterKnife;

import com.caltevan.shuttle.R;

public class ResetPassword$$ViewBinder<T extends ResetPassword> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.reset_password_title, "field 'title'");
    target.title = finder.castView(view, R.id.reset_password_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.input_set_new_password, "field 'inputPassword'");
    target.inputPassword = finder.castView(view, R.id.input_set_new_password, "field 'inputPassword'");
    view = finder.findRequiredView(source, R.id.input_set_new_password_repeat, "field 'inputPasswordRepeat'");
    target.inputPasswordRepeat = finder.castView(view, R.id.input_set_new_password_repeat, "field 'inputPasswordRepeat'");
  }

  @Override public void unbind(T target) {
    target.title = null;
    target.inputPassword = null;
    target.inputPasswordRepeat = null;
  }
}
