/*
 * Colors an activity's status bar and makes its layout leave room for the bar. On API 22 and later
 * it sets the window's status-bar color directly. On API 19 to 21 it makes the bar translucent,
 * pushes the content's first child down by a fixed strip height, and inserts a colored View of
 * that height at the top of the content view. It reads the content view's children, so it is meant
 * to run after the activity's layout is set. Below API 19 it changes nothing.
 */
package com.caltevan.shuttle.util;

import android.app.Activity;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.caltevan.shuttle.R;

public class WindowUtil {
    /**
     * Uses the app's title color resource as the default.
     */
    public static void initStatusBar(Activity context) {
        initStatusBar(context, R.color.title);
    }

    /**
     * 为没有statusbar部分设置状态栏颜色
     *
     * @param context
     * @param color
     */
    public static void initStatusBar(Activity context, int color) {
        /**当前系统版本*/
        int currentVersion = Build.VERSION.SDK_INT;
        /**状态栏高度*/
        int divider = Dip.dip2px(context, 20);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            Window window = context.getWindow();
            // Clearing FLAG_TRANSLUCENT_STATUS and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is
            // what lets setStatusBarColor take effect. While translucency is still set, the window
            // keeps a translucent bar.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            /**顶部根view*/
            ViewGroup mContentView = (ViewGroup) context.findViewById(
                    Window.ID_ANDROID_CONTENT);
            /**设置状态栏颜色*/
            window.setStatusBarColor(context.getResources().getColor(color));
            /**顶部子view*/
            View mChildView = mContentView.getChildAt(0);
            // With fitsSystemWindows set on the first child, the system pads that child so its
            // content starts below the colored bar.
            if (mChildView != null) {
                //注意不是设置 ContentView 的 FitsSystemWindows, 而是设置 ContentView 的第一个子 View.
                ViewCompat.setFitsSystemWindows(mChildView, true);
            } else {
                View statusBarView = new View(context);
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, divider);
                statusBarView.setBackgroundColor(context.getResources().getColor(color));
                statusBarView.setLayoutParams(lp);
                ViewCompat.setFitsSystemWindows(statusBarView, true);
            }

        } else if (currentVersion >= Build.VERSION_CODES.KITKAT && currentVersion < Build.VERSION_CODES.LOLLIPOP_MR1) {
            /**当前activity的window*/
            Window window = context.getWindow();
            /**顶部根view*/
            ViewGroup mContentView = (ViewGroup) context.findViewById(
                    Window.ID_ANDROID_CONTENT);
            // A translucent status bar lets content draw underneath it, so the code below has to
            // reserve that space itself.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            View mChildView = mContentView.getChildAt(0);
            if (mChildView != null) {
                // The cast assumes the content view is a FrameLayout, so its children carry
                // FrameLayout.LayoutParams.
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)
                        mChildView.getLayoutParams();
                // The shift is skipped when the child already has a top margin of at least
                // divider, or when the child is itself the strip (height equal to divider), so
                // repeated calls do not stack margins. Example with divider 60: a margin of 0
                // becomes 60 on the first call. On the next call the first child is the inserted
                // 60-high strip, so nothing moves.
                if (lp != null && lp.topMargin < divider
                        && lp.height != divider) {
                    //注意不是设置 ContentView 的 FitsSystemWindows, 而是设置 ContentView 的第一个子 View . 使其不为系统 View 预留空间.
                    ViewCompat.setFitsSystemWindows(mChildView, false);
                    //预留空间
                    lp.topMargin += divider;
                    mChildView.setLayoutParams(lp);
                }
            }
            // A first child whose height equals divider is taken to be the strip inserted by an
            // earlier call. In that case only its color is updated.
            View statusBarView = mContentView.getChildAt(0);
            if (statusBarView != null && statusBarView.getLayoutParams() != null && statusBarView.getLayoutParams().height == divider) {
                //避免重复调用时多次添加View
                statusBarView.setBackgroundColor(context.getResources().getColor(color));
                return;
            }
            statusBarView = new View(context);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, divider);
            statusBarView.setBackgroundColor(context.getResources().getColor(color));
            statusBarView.setLayoutParams(lp);
            // Inserting at index 0 places the strip before the shifted child, in the space its top
            // margin left free.
            mContentView.addView(statusBarView, 0, lp);
        }
    }
}
