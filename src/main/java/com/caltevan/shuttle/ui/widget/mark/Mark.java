package com.caltevan.shuttle.ui.widget.mark;

/**
 * One rating tag. textColor is a colour resource id or a colour value, backgroundResId a drawable
 * resource; 0 leaves the tag list's defaults in place.
 */
public class Mark {

    private String title;
    private int textColor;
    private int backgroundResId;
    private boolean checked;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getBackgroundResId() {
        return backgroundResId;
    }

    public void setBackgroundResId(int backgroundResId) {
        this.backgroundResId = backgroundResId;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
