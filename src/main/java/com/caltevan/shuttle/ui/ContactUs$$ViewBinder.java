/*
 * Binds the ContactUs screen's four views by id onto its fields and releases them afterwards.
 * bind() fetches each as a required view and casts it to the field's type, so GrabText fields get
 * GrabText instances; unbind() nulls every field so the activity no longer holds the views.
 */
package com.caltevan.shuttle.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.caltevan.shuttle.R;
import com.caltevan.shuttle.ui.widget.GrabText;

public class ContactUs$$ViewBinder<T extends ContactUs> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each required lookup fails with an error quoting the field name when its id is missing.
    view = finder.findRequiredView(source, R.id.contact_us_service_call, "field 'callService'");
    target.callService = finder.castView(view, R.id.contact_us_service_call, "field 'callService'");
    view = finder.findRequiredView(source, R.id.contact_us_panda_call, "field 'callPanda'");
    target.callPanda = finder.castView(view, R.id.contact_us_panda_call, "field 'callPanda'");
    view = finder.findRequiredView(source, R.id.contact_us_address, "field 'addressText'");
    target.addressText = finder.castView(view, R.id.contact_us_address, "field 'addressText'");
    view = finder.findRequiredView(source, R.id.contact_us_email, "field 'emailText'");
    target.emailText = finder.castView(view, R.id.contact_us_email, "field 'emailText'");
  }

  @Override public void unbind(T target) {
    target.callService = null;
    target.callPanda = null;
    target.addressText = null;
    target.emailText = null;
  }
}
