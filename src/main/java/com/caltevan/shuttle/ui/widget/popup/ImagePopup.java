/*
 * Popup that shows one image loaded by Glide and closes when the popup_image view is tapped. Call
 * setImageView after construction with the image address; while it loads, and if loading fails,
 * the default large head image is shown.
 */
package com.caltevan.shuttle.ui.widget.popup;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.caltevan.shuttle.R;
import com.bumptech.glide.Glide;

/**
 * 图片查看对话框
 * 
 * 
 */
public class ImagePopup extends BasePopup {
	private Context context;
	private ImageView imageView;

	public ImagePopup(Context context, View popupPanel, int width, int height) {
		super(popupPanel, width, height);
		this.context = context;
		initView();

	}

	private void initView() {

		imageView = (ImageView) popupPanel.findViewById(R.id.popup_image_content);

		popupPanel.findViewById(R.id.popup_image).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dismiss();
			}
		});
	}

	public void setImageView(String headImg) {
		Glide.with(context).load(headImg).error(R.mipmap.default_head_big).placeholder(R.mipmap.default_head_big).into(imageView);
	}

}
