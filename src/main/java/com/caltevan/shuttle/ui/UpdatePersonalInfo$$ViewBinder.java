/*
 * Connects the seven widgets of UpdatePersonalInfo to its fields, and disconnects them again. bind
 * looks up each required view by resource id in the source and casts it to the type of its field.
 * unbind sets the same seven fields back to null, so the activity no longer holds the views.
 */
package com.caltevan.shuttle.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.caltevan.shuttle.R;

public class UpdatePersonalInfo$$ViewBinder<T extends com.caltevan.shuttle.ui.UpdatePersonalInfo> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field name goes into the error that findRequiredView raises when the layout lacks
    // the id. A missing or mistyped view therefore fails at bind time and names the field.
    view = finder.findRequiredView(source, R.id.personal_head, "field 'head'");
    target.head = finder.castView(view, R.id.personal_head, "field 'head'");
    view = finder.findRequiredView(source, R.id.personal_sex, "field 'sexText'");
    target.sexText = finder.castView(view, R.id.personal_sex, "field 'sexText'");
    view = finder.findRequiredView(source, R.id.input_username, "field 'name'");
    target.name = finder.castView(view, R.id.input_username, "field 'name'");
    view = finder.findRequiredView(source, R.id.input_phone, "field 'phone'");
    target.phone = finder.castView(view, R.id.input_phone, "field 'phone'");
    view = finder.findRequiredView(source, R.id.input_car_number, "field 'carNumber'");
    target.carNumber = finder.castView(view, R.id.input_car_number, "field 'carNumber'");
    view = finder.findRequiredView(source, R.id.input_car_service, "field 'service'");
    target.service = finder.castView(view, R.id.input_car_service, "field 'service'");
    view = finder.findRequiredView(source, R.id.click_update_personal_info_call, "field 'callInfo'");
    target.callInfo = finder.castView(view, R.id.click_update_personal_info_call, "field 'callInfo'");
  }

  /**
   * Clears exactly the fields that bind sets, in the same order.
   */
  @Override public void unbind(T target) {
    target.head = null;
    target.sexText = null;
    target.name = null;
    target.phone = null;
    target.carNumber = null;
    target.service = null;
    target.callInfo = null;
  }
}
