/*
 * A rating form made of five tappable stars, an optional list of selectable tags and a text box
 * capped at 180 characters, inflated from widget_evaluate_edit. Star taps and tag clicks or check
 * changes only report to the OnEvaluateClickListener. The caller then decides the rating and
 * passes it back through setStars, which redraws the stars and stores the value that getStar
 * reports. setMarks fills the tag list and hides the tag section when the list is empty, and the
 * entered text is read through getInputText or getInputContent.
 */
package com.caltevan.shuttle.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltevan.shuttle.R;
import com.caltevan.shuttle.ui.widget.mark.Mark;
import com.caltevan.shuttle.ui.widget.mark.TagListView;
import com.caltevan.shuttle.ui.widget.mark.TagView;
import com.caltevan.shuttle.util.Dip;

import java.util.ArrayList;
import java.util.List;

/**
 * 评价编辑框
 */
public class EvaluateEdit extends LinearLayout {

    private TagListView markView;
    private LinearLayout starsLayout;
    private List<ImageView> starViews = new ArrayList<>();
    private EvaluateEdit.OnEvaluateClickListener listener;
    private EditText inputContent;
    private TextView limit;
    private LinearLayout tagLayout;
    private LinearLayout inputLayout;
    /**
     * Zero-based index of the last lit star, as passed to setStars. It stays 0 until setStars is
     * called, so getStar returns 1 by default.
     */
    private int stars;
    private TextView markTitle;
    private Context context;

    public EvaluateEdit(Context context) {
        super(context);
        this.context=context;
    }

    public EvaluateEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        initView(attrs);
    }

    public EvaluateEdit(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
        initView(attrs);
    }


    public void setListener(OnEvaluateClickListener listener) {
        this.listener = listener;
    }

    private void initView(AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.widget_evaluate_edit, this, true);
        starsLayout = (LinearLayout) findViewById(R.id.evaluate_edit_star);
        markView = (TagListView) findViewById(R.id.evaluate_edit_mark);
        inputContent= (EditText) findViewById(R.id.input_evaluate_edit_content);
        limit= (TextView) findViewById(R.id.evaluate_edit_limit);
        markTitle = (TextView) findViewById(R.id.evaluate_edit_choice_title);
        tagLayout= (LinearLayout) findViewById(R.id.layout_evaluate_edit_tag);
        inputLayout= (LinearLayout) findViewById(R.id.layout_evaluate_edit_content);
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.EvaluateEdit, 0, 0);
        a.getString(0);
        // The tag color and background default to -1 when absent and are handed to markView
        // unchanged.
        int tagTextColor=a.getResourceId(1,-1);
        int tagBackground=a.getResourceId(2,-1);
        inputContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text over 180 characters is cut back by deleting the overflow just before the
                // cursor. Example: with 185 characters and the cursor at 100, moveLength is 85 and
                // delete(95, 100) removes the five characters typed last. With the cursor at the
                // end, or at 0 (treated as the end), it deletes from 180 to the end. The delete
                // changes the text again, so this watcher runs once more with 180 characters and
                // shows 0 remaining.
                int nowLength = s.length();
                if (nowLength <= 180) {
                    limit.setText("还可输入:" + (180 - nowLength) + "个字符");
                } else {
                    int selectionEnd = inputContent.getSelectionEnd();
                    int moveLength = 0;
                    if (selectionEnd == 0) {
                        selectionEnd = nowLength;
                    } else if (nowLength > selectionEnd) {
                        moveLength = nowLength - selectionEnd;
                    }
                    s.delete(180 - moveLength, selectionEnd);
                }
            }
        });
        // Both a tag click and a tag check change go to the same onMarkClick, so the listener
        // cannot tell the two events apart.
        markView.setOnTagClickListener(new TagListView.OnTagClickListener() {
            @Override
            public void onTagClick(TagView tagView, Mark tag, int position) {
                if(listener!=null)
                    listener.onMarkClick(tagView,tag,position);
            }
        });
        markView.setOnTagCheckedChangedListener(new TagListView.OnTagCheckedChangedListener() {
            @Override
            public void onTagCheckedChanged(TagView tagView, Mark tag, int position) {
                if(listener!=null)
                    listener.onMarkClick(tagView,tag,position);
            }
        });

        markView.setTagViewBackgroundRes(tagBackground);
        markView.setTagViewTextColorRes(tagTextColor);

        initStars();

        a.recycle();
    }

    private void initStars() {
        starsLayout.removeAllViews();
        // Each star is 30dp square with a 7dp margin, and all five share one LayoutParams. Each
        // view's tag is its index 0–4, and a tap passes that index to onStarClick.
        int wh = Dip.dip2px(getContext(), 30);
        int margin = Dip.dip2px(getContext(), 7);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(wh, wh);
        params.setMargins(margin, margin, margin, margin);
        for (int a = 0; a < 5; a++) {
            ImageView view = new ImageView(getContext());
            view.setLayoutParams(params);
            view.setTag(a);
            view.setImageResource(R.mipmap.star_uncheck);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener!=null){
                        listener.onStarClick((Integer) view.getTag());
                    }
                }
            });
            starViews.add(view);
            starsLayout.addView(view);
        }
    }

    /**
     * Stars with index 0 through stars are shown checked and the rest unchecked. For example,
     * setStars(2) lights three stars and getStar then returns 3. The views are removed and
     * re-added to starsLayout in list order, which keeps index order.
     */
    public void setStars(int stars) {
        this.stars=stars;
        if (starsLayout != null) {
            starsLayout.removeAllViews();
            int a=0;
            for (ImageView view : starViews) {
                if (a <= stars) {
                    view.setImageResource(R.mipmap.star_checked);
                } else {
                    view.setImageResource(R.mipmap.star_uncheck);
                }
                starsLayout.addView(view);
                a++;
            }
        }
    }

    public int getStar(){
        return stars+1;
    }

    public void setMarks(List<Mark> marks) {
        setMarks(marks, false);
    }

    public void setMarks(List<Mark> marks, boolean isUpdate) {
        markView.setTags(marks, isUpdate);
        // A null or empty list hides the whole tag section, title included; any entries make it
        // visible.
        if(marks!=null&&marks.size()>0){
            tagLayout.setVisibility(VISIBLE);
        }else {
            tagLayout.setVisibility(GONE);
        }
    }

    public static interface OnEvaluateClickListener {
        public void onStarClick(int star);
        public void onMarkClick(TagView tagView,Mark tag,int position);
    }

    public String getInputText(){
        return inputContent.getText().toString();
    }

    public EditText getInputContent(){
        return inputContent;
    }

    public void setInputVisible(int visible){
        inputLayout.setVisibility(visible);
    }

}
