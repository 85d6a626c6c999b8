/*
 * Shows the update prompt for a VersionResult: the version number, scrollable release notes, an
 * update button with a listener from the caller and, unless the upgrade is forced, a cancel
 * button. The constructor wires cancel to dismiss. setData then fits the buttons to the upgrade
 * type, and the setters can change their text and listeners afterwards.
 */
package com.caltevan.shuttle.ui.widget.popup;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.caltevan.shuttle.R;
import com.caltevan.shuttle.data.bean.VersionResult;
import com.caltevan.shuttle.data.enums.UpdateModel;

public class UpdateGradePopup extends BasePopup {
    private Context context;
    private TextView ensureText, cancelText, contentText, versionText;
    private View line;

    public UpdateGradePopup(Context context, View popupPanel, int width, int height) {
        super(popupPanel, width, height);
        this.context = context;
        versionText = (TextView) this.popupPanel.findViewById(R.id.popup_update_version);
        contentText = (TextView) this.popupPanel.findViewById(R.id.popup_update_content);
        // Lets long release notes scroll inside the TextView.
        contentText.setMovementMethod(new ScrollingMovementMethod());
        cancelText = (TextView) this.popupPanel.findViewById(R.id.popup_update_cancel);
        line = popupPanel.findViewById(R.id.popup_update_line);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ensureText = (TextView) this.popupPanel.findViewById(R.id.popup_update_ensure);
    }

    public void setData(VersionResult result, View.OnClickListener listener) {
        contentText.setText(result.getRemark());
        versionText.setText("版本号：" + result.getVersionNo());
        // A forced update hides cancel and its divider, leaving only the update button.
        if (UpdateModel.UPDATE_FORCE == result.getUpgradeType()) {
            cancelText.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
            ensureText.setText("立即更新");
        } else {
            cancelText.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
            cancelText.setText("下次再说");
            ensureText.setText("立即更新");
            // Replaces any listener set earlier through setCancelClickListener, so a custom cancel
            // action must be set after setData.
            cancelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        // Both branches hand the update button the caller's listener; setEnsureClickListener can
        // replace it later.
        ensureText.setOnClickListener(listener);
    }

    public void setEnsure(String text) {
        ensureText.setText(text);
    }

    public void setCancel(String text) {
        cancelText.setText(text);
    }

    public void setEnsureClickListener(View.OnClickListener listener) {
        ensureText.setOnClickListener(listener);
    }

    public void setCancelClickListener(View.OnClickListener listener) {
        cancelText.setOnClickListener(listener);
    }
}
