/*
 * Binds the Car screen's three views by id onto its fields and clears them again. bind() looks up
 * car_name, car_image and car_service as required views, and unbind() nulls all three references.
 */
package com.caltevan.shuttle.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.caltevan.shuttle.R;

public class Car$$ViewBinder<T extends Car> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A required lookup fails with an error naming the field when the id is absent from the
    // layout.
    view = finder.findRequiredView(source, R.id.car_name, "field 'carName'");
    target.carName = finder.castView(view, R.id.car_name, "field 'carName'");
    view = finder.findRequiredView(source, R.id.car_image, "field 'carImage'");
    target.carImage = finder.castView(view, R.id.car_image, "field 'carImage'");
    view = finder.findRequiredView(source, R.id.car_service, "field 'carService'");
    target.carService = finder.castView(view, R.id.car_service, "field 'carService'");
  }

  @Override public void unbind(T target) {
    target.carName = null;
    target.carImage = null;
    target.carService = null;
  }
}
