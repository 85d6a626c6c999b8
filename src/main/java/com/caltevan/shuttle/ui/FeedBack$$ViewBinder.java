/*
 * Binds the four view fields of a FeedBack screen from a view source and clears them again. bind
 * finds each layout id as a required view and casts it to its field's type. unbind sets the same
 * four fields back to null, so the screen holds no views after it.
 */
package com.caltevan.shuttle.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.caltevan.shuttle.R;
import com.caltevan.shuttle.ui.widget.Title;

public class FeedBack$$ViewBinder<T extends FeedBack> implements ButterKnife.ViewBinder<T> {
  /**
   * Each field is found and then cast under the same id and description, so a lookup or cast
   * failure names the field involved.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.feed_back_title, "field 'title'");
    target.title = finder.castView(view, R.id.feed_back_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.input_feed_back_content, "field 'inputContent'");
    target.inputContent = finder.castView(view, R.id.input_feed_back_content, "field 'inputContent'");
    view = finder.findRequiredView(source, R.id.feed_back_image, "field 'imageLayout'");
    target.imageLayout = finder.castView(view, R.id.feed_back_image, "field 'imageLayout'");
    view = finder.findRequiredView(source, R.id.feed_back_limit, "field 'inputLimit'");
    target.inputLimit = finder.castView(view, R.id.feed_back_limit, "field 'inputLimit'");
  }

  @Override public void unbind(T target) {
    target.title = null;
    target.inputContent = null;
    target.imageLayout = null;
    target.inputLimit = null;
  }
}
