/*
 * Shows a two-row choice list (camera, or pick from the album) inside a popup panel, and reports
 * the tapped row's index to a ChoiceCallBack before closing. The constructor hands the panel to
 * BasePopup, then fills the list and binds the adapter, so the panel must already contain the list
 * and cancel views. Row 0 is the camera entry and row 1 the album entry, in the order initView
 * adds them. The cancel view only dismisses.
 */
package com.caltevan.shuttle.ui.widget.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.caltevan.shuttle.R;
import com.caltevan.shuttle.service.interfaces.ChoiceCallBack;
import com.caltevan.shuttle.ui.adapter.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择对话框
 * 
 * 
 */
public class CameraPopup extends BasePopup {
	private Context context;
	private ListView listView;
	private List<String> list = new ArrayList<>();

	/**
	 * Optional. While it is null, tapping a row only dismisses the popup.
	 */
	private ChoiceCallBack callBack;

	public CameraPopup(Context context, View popupPanel, int width,
			int height) {
		super(popupPanel, width, height, true);
		this.context = context;
		initView();
		
	}

	public void setCallBack(ChoiceCallBack callBack) {
		this.callBack = callBack;
	}

	private void initView() {

		// Clearing first keeps the list at exactly these two entries, whatever it held before.
		list.clear();
		list.add("相机");
		list.add("从相册选择");

		// Must be looked up before the adapter is attached further down, or setAdapter would run
		// on a null list view.
		listView = (ListView) popupPanel.findViewById(R.id.popup_choice_list);

		popupPanel.findViewById(R.id.popup_choice_cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
					}
				});

		listView.setAdapter(new ItemChoiceAdapter(context, list));

	}

	private class ItemChoiceAdapter extends BaseAdapter<String> {

		public ItemChoiceAdapter(Context context, List<String> list) {
			super(context, list);
		}

		@Override
		public View getViews(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A fresh row view is inflated only when there is no recycled one; recycled rows reuse
			// the TextView stored in their tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_choice, null);
				holder.text = (TextView) convertView
						.findViewById(R.id.choice_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.text.setText(list.get(position));
			// The listener is replaced on every bind, so a recycled row reports the position it
			// now shows rather than the one it was first inflated for.
			holder.text.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The callback runs before dismiss, so it is notified while the popup is still
					// showing.
					if (callBack != null) {
						callBack.choiceItem(position);
					}
					dismiss();

				}
			});

			return convertView;
		}

		private class ViewHolder {
			private TextView text;
		}
	}

}
