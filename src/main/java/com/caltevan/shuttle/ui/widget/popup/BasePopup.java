/*
 * PopupWindow base that keeps its content view in popupPanel and sets how keys and outside touches
 * behave. Constructors given isCancelAble true call defaultSetting, which turns on focus, sets a
 * transparent background and adds a key listener where menu-down dismisses. With false, or with
 * only an animation style, they call setOutSideCancelable, which turns off outside touch and adds
 * a key listener that consumes no key. The three-size constructor leaves key handling alone.
 */
package com.caltevan.shuttle.ui.widget.popup;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Base popup whose content view is popupPanel.
 */
public class BasePopup extends PopupWindow implements View.OnClickListener {
    protected View popupPanel;

    public BasePopup(View popupPanel, int width, int height, boolean isCancelAble) {
        super(popupPanel, width, height);
        this.popupPanel = popupPanel;
        // Cancelable popups get focus, a transparent background and menu-key dismiss. Others get a
        // listener that consumes no key.
        if (isCancelAble) {
            defaultSetting();
        } else {
            setOutSideCancelable();
        }
        // This runs after the branch; with false it repeats what setOutSideCancelable already set.
        this.setOutsideTouchable(isCancelAble);
    }

    public BasePopup(View popupPanel, int width, int height) {
        super(popupPanel, width, height);
        this.popupPanel = popupPanel;
        setOutsideTouchable(false);
    }

    public BasePopup(View popupPanel, int width, int height, int animationStyle) {
        super(popupPanel, width, height);
        this.popupPanel = popupPanel;
        this.setAnimationStyle(animationStyle);
        setOutSideCancelable();
    }

    public BasePopup(View popupPanel, int width, int height, int animationStyle, boolean isCancelAble) {
        // The flag also sets PopupWindow focusability.
        super(popupPanel, width, height, isCancelAble);
        this.popupPanel = popupPanel;
        this.setAnimationStyle(animationStyle);
        if (isCancelAble) {
            defaultSetting();
        } else {
            setOutSideCancelable();
        }
        this.setOutsideTouchable(isCancelAble);
    }

    public void defaultSetting() {
        setFocusable(true);
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        // PopupWindow handles outside touches and the back key through its background, so a
        // transparent drawable is set rather than none.
        setBackgroundDrawable(dw);
        onMenuKeyDown();
    }

    private void onMenuKeyDown() {
        // The panel must be focusable in touch mode to receive key events for the listener.
        popupPanel.setFocusable(true);
        popupPanel.setFocusableInTouchMode(true);
        popupPanel.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // The popup is dismissed on menu-down, yet false is returned, so the menu key
                    // event still passes on.
                    doDismiss();
                    return false;
                }
                // Every key except menu-down is consumed by the panel.
                return true;
            }
        });
    }

    private void doDismiss() {
        dismiss();
    }

    protected void setOutSideCancelable() {
        setOutsideTouchable(false);
        popupPanel.setFocusableInTouchMode(true);
        popupPanel.setFocusable(true);
        // A View keeps one OnKeyListener, so this replaces the menu-dismiss listener. Returning
        // false for every key lets all keys pass through.
        popupPanel.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
                    return false;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {

    }
}
