/*
 * Binds and releases the two views of the message list screen: bind finds each required view by id
 * through the finder and casts it into the target's field, and unbind sets both fields back to
 * null.
 */
package com.caltevan.shuttle.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.caltevan.shuttle.R;
import com.caltevan.shuttle.ui.widget.XListView;

public class MessageList$$ViewBinder<T extends MessageList> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list_message, "field 'listView'");
    target.listView = finder.<XListView>castView(view, R.id.list_message, "field 'listView'");
    view = finder.findRequiredView(source, R.id.list_message_no_data, "field 'noData'");
    target.noData = finder.<TextView>castView(view, R.id.list_message_no_data, "field 'noData'");
  }

  @Override public void unbind(T target) {
    target.listView = null;
    target.noData = null;
  }
}
