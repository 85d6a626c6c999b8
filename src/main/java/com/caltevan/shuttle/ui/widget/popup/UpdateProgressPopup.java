/*
 * Shows download progress for an update: the total size, the current speed and a progress bar. Its
 * cancel button stops the download, and a forced update hides it. Callers fill in the total with
 * setData, then push progress and speed as the download runs.
 */
package com.caltevan.shuttle.ui.widget.popup;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caltevan.shuttle.R;
import com.caltevan.shuttle.data.bean.VersionResult;
import com.caltevan.shuttle.data.enums.UpdateModel;
import com.caltevan.shuttle.util.DownLoad;
import com.caltevan.shuttle.util.TextUtil;

public class UpdateProgressPopup extends BasePopup {
    private Context context;
    private TextView allText, speedText, cancelText;
    private ProgressBar downLoadProgress;

    public UpdateProgressPopup(Context context, View popupPanel, int width, int height) {
        super(popupPanel, width, height, 0, true);
        this.context = context;
        allText = (TextView) popupPanel.findViewById(R.id.popup_download_all);
        speedText = (TextView) popupPanel.findViewById(R.id.popup_download_speed);
        cancelText = (TextView) popupPanel.findViewById(R.id.popup_download_cancel);
        downLoadProgress = (ProgressBar) popupPanel.findViewById(R.id.popup_download_progress);
    }

    public void setData(VersionResult result) {
        // The size string must parse as a long, or Long.parseLong throws NumberFormatException.
        // The size is then formatted by TextUtil.getFolderSize and shown after a slash.
        allText.setText("/" + TextUtil.getFolderSize(Long.parseLong(result.getSize())));
        if (result.getUpgradeType() == UpdateModel.UPDATE_FORCE) {
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            cancelText.setVisibility(View.INVISIBLE);
        } else {
            cancelText.setVisibility(View.VISIBLE);
        }
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the download through DownLoad before closing the popup.
                DownLoad.stopDownLoadFile();
                dismiss();
            }
        });
    }

    public void setProgress(int progress) {
        downLoadProgress.setProgress(progress);
    }

    public void setSpeed(String speed) {
        speedText.setText(speed);
    }
}
