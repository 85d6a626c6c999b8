/*
 * Popup whose call row dials the phone number stored in the cached login result's driver info,
 * then closes.
 */
package com.caltevan.shuttle.ui.widget.popup;

import android.content.Context;
import android.view.View;

import com.caltevan.shuttle.R;
import com.caltevan.shuttle.data.bean.LoginResult;
import com.caltevan.shuttle.ui.MyApplication;
import com.caltevan.shuttle.util.IntentUtil;
import com.caltevan.shuttle.util.TextUtil;

public class MorePopup extends BasePopup {
	private Context context;

	public MorePopup(Context context, View popupPanel, int width, int height) {
		super(popupPanel, width, height, true);
		this.context = context;
		initView();

	}

	/**
	 * Unlike the other constructor, this one keeps no context and does not call initView, so the
	 * call row gets no click handler.
	 */
	public MorePopup(View popupPanel, int width, int height, int animationStyle,
			boolean isCancelAble) {
		super(popupPanel, width, height, animationStyle, isCancelAble);
	}

	private void initView() {

		
        popupPanel.findViewById(R.id.layout_popup_more_call).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LoginResult result = MyApplication.getInstance().getLoginResult();
				// Dials only when the login result, its driver info and the number are all
				// present. The popup is dismissed either way.
				if (result != null && result.getDriverInfo() != null && !TextUtil.isEmptyString(result.getDriverInfo().getPandaPhone())) {
					IntentUtil.call(context, result.getDriverInfo().getPandaPhone());
				} 
				dismiss();
			}
		});

	}

}
