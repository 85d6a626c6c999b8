/*
 * Flow layout for Mark tags. setTags rebuilds one TagView per Mark, styled from the Mark and the
 * list's default background and text colour, so those defaults must be set before setTags.
 * onMeasure and onLayout share placeChildren, which wraps a child to a new row when it would pass
 * the right padding; measuring only sums the height, while layout also positions each child. A tap
 * on a clickable tag flips its Mark, calls the click and then the checked-changed listener, and
 * restyles the tag from the Mark.
 */
package com.caltevan.shuttle.ui.widget.mark;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.caltevan.shuttle.util.Dip;

import java.util.List;

/**
 * Tags laid out left to right, wrapping into rows. With clickable tags, a tap toggles the Mark's
 * checked state, tells both listeners, then redraws the tag from its (possibly restyled) Mark.
 */
public class TagListView extends ViewGroup {

    /**
     * -1 means no default, because TagView.setMark applies only positive ids.
     */
    private int tagViewBackgroundRes = -1;
    private int tagViewTextColorRes = -1;
    private OnTagClickListener onTagClickListener;
    private OnTagCheckedChangedListener onTagCheckedChangedListener;
    private final int spacing;

    public TagListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The 8dp gap is used both between tags in a row and between rows.
        spacing = Dip.dip2px(context, 8);
    }

    public void setTagViewBackgroundRes(int resId) {
        tagViewBackgroundRes = resId;
    }

    public void setTagViewTextColorRes(int resId) {
        tagViewTextColorRes = resId;
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        onTagClickListener = listener;
    }

    public void setOnTagCheckedChangedListener(OnTagCheckedChangedListener listener) {
        onTagCheckedChangedListener = listener;
    }

    /**
     * Replaces the shown tags; a null list shows none.
     */
    public void setTags(List<Mark> marks, boolean clickable) {
        // Old tags are removed even when marks is null, so a null list clears the view.
        removeAllViews();
        if (marks == null) {
            return;
        }
        for (int i = 0; i < marks.size(); i++) {
            // The index becomes the position passed to both listeners.
            addTag(marks.get(i), i, clickable);
        }
    }

    private void addTag(final Mark mark, final int position, boolean clickable) {
        final TagView tagView = new TagView(getContext());
        tagView.setMark(mark, tagViewBackgroundRes, tagViewTextColorRes);
        if (clickable) {
            tagView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The Mark is flipped before the listeners run, so they see the new state and
                    // can change the Mark's look before setMark redraws it.
                    mark.setChecked(!mark.isChecked());
                    if (onTagClickListener != null) {
                        onTagClickListener.onTagClick(tagView, mark, position);
                    }
                    if (onTagCheckedChangedListener != null) {
                        onTagCheckedChangedListener.onTagCheckedChanged(tagView, mark, position);
                    }
                    // Reapplies the title, checked state and colours from the possibly changed
                    // Mark.
                    tagView.setMark(mark, tagViewBackgroundRes, tagViewTextColorRes);
                }
            });
        }
        // Non-clickable tags get no listener and ignore taps.
        tagView.setClickable(clickable);
        addView(tagView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured first because placeChildren reads their measured sizes.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The width is taken as given by the spec; the height is what the rows need, resolved
        // against the height spec.
        setMeasuredDimension(width, resolveSize(placeChildren(width, false), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        placeChildren(r - l, true);
    }

    /**
     * Walks the children in rows within width, laying them out when asked; returns the height used.
     */
    private int placeChildren(int width, boolean layout) {
        int left = getPaddingLeft();
        int right = width - getPaddingRight();
        int x = left;
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // x > left keeps the first tag of a row on that row even if it is wider than the
            // space. For example, with width 300, no padding and an 8px gap, tags of 120, 120 and
            // 80 are placed at 0 and 128, and the third wraps because 256 + 80 > 300.
            if (x > left && x + w > right) {
                x = left;
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            if (layout) {
                child.layout(x, y, x + w, y + h);
            }
            // The gap is added after every tag, but a trailing gap never forces a wrap, since only
            // x + w is tested against the right edge.
            x += w + spacing;
            rowHeight = Math.max(rowHeight, h);
        }
        // The height ends with the tallest child of the last row plus the bottom padding; with no
        // children it is just the vertical padding.
        return y + rowHeight + getPaddingBottom();
    }

    public interface OnTagClickListener {
        void onTagClick(TagView tagView, Mark tag, int position);
    }

    public interface OnTagCheckedChangedListener {
        void onTagCheckedChanged(TagView tagView, Mark tag, int position);
    }
}
