/*
 * Confirmation popup with a message, a cancel button that only dismisses, and a confirm button
 * whose action the caller supplies. Callers set the three texts through the setters after
 * construction. The confirm button does nothing until setOnEnsureClickListener is called, and it
 * does not dismiss by itself, so the given listener decides whether the popup closes.
 */
package com.caltevan.shuttle.ui.widget.popup;

import android.content.Context;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.caltevan.shuttle.R;

/**
 * 确认开始对话框
 * 
 * 
 */
public class EnsureStartPopup extends BasePopup {
	private TextView content;
	private TextView cancelText;
	private TextView ensureText;
	private Context context;

	public EnsureStartPopup(Context context, View view, int width, int height) {
		super(view, width, height, 0, true);
		setOutSideCancelable();
		this.context = context;
		content = (TextView) popupPanel
				.findViewById(R.id.popup_delete_content);
		// Vertical centring keeps short messages in the middle of the content area.
		content.setGravity(Gravity.CENTER_VERTICAL);
		cancelText = (TextView) popupPanel
				.findViewById(R.id.popup_delete_cancel);
		cancelText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		ensureText = (TextView) popupPanel.findViewById(R.id.popup_delete_ensure);
		
	}

	public void setEnsure(String ensure) {
		ensureText.setText(ensure);
	}

	public void setCancel(String cancel) {
		cancelText.setText(cancel);
	}

	public void setContent(String str) {
		content.setText(str);

	}

	public void setContent(Spanned str) {
		content.setText(str);
	}

	/**
	 * The id is resolved through the constructor's context; getString throws if the id is not a
	 * string resource.
	 */
	public void setContent(int stringId) {
		content.setText(context.getResources().getString(stringId));
	}

	public void setOnEnsureClickListener(View.OnClickListener listener) {
		ensureText.setOnClickListener(listener);
	}

}
