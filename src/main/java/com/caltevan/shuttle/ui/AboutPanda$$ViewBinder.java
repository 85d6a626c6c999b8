/*
 * bind finds the about_panda_list_view view in source and casts it into the target's listViewPanda
 * field; unbind nulls that field. findRequiredView throws if the id is absent, naming the field in
 * its message.
 */
package com.caltevan.shuttle.ui;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.caltevan.shuttle.R;

// Generated code from Butter Knife. Do not modify!
public class AboutPanda$$ViewBinder<T extends com.caltevan.shuttle.ui.AboutPanda> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.about_panda_list_view, "field 'listViewPanda'");
    target.listViewPanda = finder.castView(view, R.id.about_panda_list_view, "field 'listViewPanda'");
  }

  @Override public void unbind(T target) {
    target.listViewPanda = null;
  }
}
