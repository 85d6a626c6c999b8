/*
 * A rating widget, inflated from widget_evaluate_view, with a row of five star images, a tag list
 * and a block of free text. initStars builds the five stars once. setStars later changes their
 * images and attaches them again, so the same five ImageView instances are reused. setMarks and
 * setContentText each hide their own section when given nothing to show. Tag styling comes from
 * XML attributes read during inflation.
 */
package com.caltevan.shuttle.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltevan.shuttle.R;
import com.caltevan.shuttle.ui.widget.mark.Mark;
import com.caltevan.shuttle.ui.widget.mark.TagListView;
import com.caltevan.shuttle.util.Dip;
import com.caltevan.shuttle.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

public class EvaluateView extends LinearLayout {

	private LinearLayout starsLayout;
	private TagListView markView;
	private TextView contentText;
	private LinearLayout contentLayout;
	private LinearLayout tagLayout;
	

	/**
	 * Holds the star views in left-to-right order; setStars walks this list, so its order decides
	 * which stars light up.
	 */
	private List<ImageView> starViews = new ArrayList<ImageView>();

	public EvaluateView(Context context) {
		super(context);
	}

	public EvaluateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	public EvaluateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs) {
		LayoutInflater.from(context).inflate(R.layout.widget_evaluate_view, this, true);
		starsLayout = (LinearLayout) findViewById(R.id.evaluate_view_star);
		markView = (TagListView) findViewById(R.id.evaluate_view_mark);
		contentText = (TextView) findViewById(R.id.evaluate_view_content);
		contentLayout = (LinearLayout)findViewById(R.id.layout_evaluate_view_content);
		tagLayout = (LinearLayout)findViewById(R.id.layout_evaluate_view_tags);
		
		// Index 1 is the tag text color and index 2 the tag background; both fall back to -1 when
		// the attribute is absent and are passed to the tag list as is.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EvaluateView, 0, 0);
		typedArray.getString(0);
		int tagTxtColorId = typedArray.getResourceId(1,-1);
		int bgStyleId = typedArray.getResourceId(2,-1);
		
		markView.setTagViewBackgroundRes(bgStyleId);
		markView.setTagViewTextColorRes(tagTxtColorId);
		
		this.initStars();
		typedArray.recycle();
	}

	private void initStars() {
		// Clears the row first so the layout holds only the five views created below.
		starsLayout.removeAllViews();
		
		int dip_30 = Dip.dip2px(getContext(), 30);
		int dip_7 = Dip.dip2px(getContext(), 7);
		// One LayoutParams object is shared by all five stars: 30dp square with 7dp margins on
		// every side, converted to pixels for this screen.
		LayoutParams lp = new LayoutParams(dip_30, dip_30);
		lp.setMargins(dip_7, dip_7, dip_7, dip_7);
		for (int i=0;i<5;i++) {
			ImageView star = new ImageView(getContext());
			star.setLayoutParams(lp);
			star.setTag(i);
			star.setImageResource(R.mipmap.star_uncheck);
			starViews.add(star);
			starsLayout.addView(star);
		}
	}

	public void setStars(int star) {

		// starsLayout is only assigned in initView, so on a view built without attributes this
		// returns without effect.
		if (starsLayout == null) return;

		int size = starViews.size();
		// starViews is empty only if initStars never ran; the whole row is then hidden.
		if (size <= 0) {
			starsLayout.setVisibility(GONE);
			return;
		}
		starsLayout.setVisibility(VISIBLE);
		// The existing views are detached and re-added in list order instead of creating new ones.
		starsLayout.removeAllViews();

		int tag = 0;
		for (ImageView iv : starViews) {
			// Lights every star whose index is at or below the argument: setStars(2) lights
			// indices 0, 1 and 2, three stars; 0 lights one, a negative value lights none and 4 or
			// more lights all five.
			if (tag <= star) {
				iv.setImageResource(R.mipmap.star_checked);
			} else {
				iv.setImageResource(R.mipmap.star_uncheck);
			}
			starsLayout.addView(iv);
			tag++;
		}
	}

	public void setMarks(List<Mark> list) {
		setMarks(list,false);
	}
	
	public void setMarks(List<Mark> list,boolean isClick) {
		// The list goes to the tag view even when null or empty; the row's visibility is then
		// decided from the same list.
		markView.setTags(list,isClick);
		
		if(list!=null&&list.size()>0){
			tagLayout.setVisibility(VISIBLE);
		}else{
			tagLayout.setVisibility(GONE);
		}
		
	}
	
	public void setContentVisible(int visible){
		this.contentLayout.setVisibility(visible);
	}
	
	public void setContentText(String txt){
		
		// Text that TextUtil judges empty hides the whole content section, yet it is still written
		// below, so a hidden section holds the empty value rather than earlier text.
		if(TextUtil.isEmptyString(txt)){
			setContentVisible(GONE);
		}else{
			setContentVisible(VISIBLE);
		}
		
		this.contentText.setText(txt);
	}
}
