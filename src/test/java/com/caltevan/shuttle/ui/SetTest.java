/*
 * Drives the settings screen (Set) under Robolectric through four flows. The first is a version
 * check that stays silent on opening and offers an update only when tapped, then downloads the
 * package and starts an install intent. The second is an up-to-date app that answers only when
 * asked. The third has each entry start its screen, and a default map app is chosen and kept
 * across Set instances. The fourth is logout from Main's menu, through a confirm popup, to Login.
 * Each test logs a driver in first and reads popups through the application shadow's latest popup
 * window, so every step checks the popup that the previous click opened.
 */
package com.caltevan.shuttle.ui;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;

import com.caltevan.shuttle.AppTest;
import com.caltevan.shuttle.R;
import com.caltevan.shuttle.ui.auth.Login;
import com.caltevan.shuttle.ui.auth.Splash;
import com.caltevan.shuttle.ui.auth.UpdatePassword;
import com.caltevan.shuttle.ui.widget.ChoiceText;
import com.caltevan.shuttle.util.LocalCache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings — version check, update download and install, map app, entries, logout. */
public class SetTest extends AppTest {

    /**
     * The shared Robolectric application: its shadow yields the latest toast and popup, and its
     * package manager is edited to change the installed version and the installed map apps.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void newVersionIsOfferedDownloadedAndInstalled() {
        loginDriver();
        Set set = Robolectric.buildActivity(Set.class).setup().get();
        ChoiceText version = set.findViewById(R.id.set_update_version);
        // "有新版本" on the label marks the opening check as finished, so the two null checks below
        // only mean something once this wait has passed.
        waitFor(() -> "有新版本".equals(version.getText()));
        // The check on opening is silent.
        assertNull(ShadowToast.getLatestToast());
        assertNull(shadowOf(app).getLatestPopupWindow());

        // The update popup shows the version and release notes from the version reply; the test
        // reads them through the popup's content view.
        version.performClick();
        waitFor(() -> shadowOf(app).getLatestPopupWindow() != null);
        View update = shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals("版本号：1.1", text(update, R.id.popup_update_version));
        assertEquals("新增改派功能\n优化抢单体验", text(update, R.id.popup_update_content));
        // Confirming swaps in the download popup, so the next getLatestPopupWindow returns the
        // progress popup, not the update one.
        update.findViewById(R.id.popup_update_ensure).performClick();

        PopupWindow progress = shadowOf(app).getLatestPopupWindow();
        assertTrue(progress.isShowing());
        // 51200 bytes / 1024 = 50.0 KB, the same length the APK file is checked for below.
        assertEquals("/50.0KB", text(progress.getContentView(), R.id.popup_download_all));
        // The install intent is waited for, so by the time it arrives the download has ended:
        // progress 100, a speed ending in "/s", and the popup dismissed.
        Intent install = waitForStart(set);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file comes from the intent's data URI path, so its name and length describe what was
        // actually written.
        File apk = new File(install.getData().getPath());
        assertEquals("shuttle_driver_1.1.apk", apk.getName());
        assertEquals(51200, apk.length());
        assertEquals(100, ((ProgressBar) progress.getContentView().findViewById(R.id.popup_download_progress)).getProgress());
        assertTrue(text(progress.getContentView(), R.id.popup_download_speed).endsWith("/s"));
        assertFalse(progress.isShowing());
    }

    @Test
    public void upToDateAppSaysSoOnlyWhenAsked() {
        // Raising the installed versionCode to 2 makes the offered release no newer; this must
        // happen before Set is built, because the check runs on opening.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.versionCode = 2;
        loginDriver();
        Set set = Robolectric.buildActivity(Set.class).setup().get();
        // The label stays empty here, so the wait is on the cached "version_info" entry instead.
        waitFor(() -> !LocalCache.getSimpleString(app, "version_info").isEmpty());
        assertNull(ShadowToast.getLatestToast());
        set.findViewById(R.id.set_update_version).performClick();
        assertToast("已经是最新版本，无需更新");
        // An empty label means no "new version" text was shown after the manual check either.
        assertEquals("", ((ChoiceText) set.findViewById(R.id.set_update_version)).getText());
        assertNull(shadowOf(app).getLatestPopupWindow());
    }

    @Test
    public void entriesStartTheirScreensAndTheMapChoiceIsKept() {
        loginDriver();
        Set set = Robolectric.buildActivity(Set.class).setup().get();
        // entries and screens are parallel arrays: tapping entry i must start screen i, so add or
        // remove them in pairs.
        int[] entries = {R.id.set_personal_info, R.id.set_update_password, R.id.set_feed_back, R.id.set_about_us,
                R.id.set_about_agreements};
        Class<?>[] screens = {UpdatePersonalInfo.class, UpdatePassword.class, FeedBack.class, ContactUs.class,
                AboutPanda.class};
        for (int i = 0; i < entries.length; i++) {
            set.findViewById(entries[i]).performClick();
            assertStarts(set, screens[i]);
        }

        // With no map app installed the tap only toasts. Installing a package named
        // com.baidu.BaiduMap then makes the chooser open, with the Gaode option hidden.
        set.findViewById(R.id.set_map_default).performClick();
        assertToast("请先安装高德、百度或者腾讯地图！");
        PackageInfo baidu = new PackageInfo();
        baidu.packageName = "com.baidu.BaiduMap";
        shadowOf(app.getPackageManager()).installPackage(baidu);
        set.findViewById(R.id.set_map_default).performClick();
        View chooser = shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals(View.GONE, chooser.findViewById(R.id.popup_map_gaode).getVisibility());
        // With nothing chosen, OK does nothing.
        chooser.findViewById(R.id.popup_map_ensure).performClick();
        // The chooser is still showing after OK, because no option was checked.
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
        chooser.findViewById(R.id.popup_map_baidu).performClick();
        chooser.findViewById(R.id.popup_map_ensure).performClick();
        assertEquals("百度地图", ((ChoiceText) set.findViewById(R.id.set_map_default)).getText());

        // Kept: a new Set shows it, and its chooser has it checked.
        Set again = Robolectric.buildActivity(Set.class).setup().get();
        assertEquals("百度地图", ((ChoiceText) again.findViewById(R.id.set_map_default)).getText());
        again.findViewById(R.id.set_map_default).performClick();
        chooser = shadowOf(app).getLatestPopupWindow().getContentView();
        assertTrue(((RadioButton) chooser.findViewById(R.id.popup_map_baidu)).isChecked());
        chooser.findViewById(R.id.popup_map_ensure).performClick();
        // The choice is stored as package name and label joined by a comma; confirming the already
        // checked option keeps that value.
        assertEquals("com.baidu.BaiduMap,百度地图", LocalCache.getSimpleString(app, "map_default_set"));
    }

    @Test
    public void logoutClosesTheOpenSwitchAndLeadsToLogin() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertStarts(login("13900139002", "pass2024"), Main.class);
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // "接单中" is the open-switch text Main shows right after this login.
        assertEquals("接单中", text(main.getWindow().getDecorView(), R.id.main_open_state));
        main.findViewById(R.id.title_menu).performClick();
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.sliding_menu_set).performClick();
        // The same intent builds Set and is later handed to receiveResult, so Main gets the result
        // for the request it made.
        Intent intent = shadowOf(main).getNextStartedActivity();
        Set set = Robolectric.buildActivity(Set.class, intent).setup().get();

        set.findViewById(R.id.exit_login).performClick();
        View confirm = shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals("您确认要退出登录，退出后将进入收车状态，将无法接单？", text(confirm, R.id.popup_delete_content));
        confirm.findViewById(R.id.popup_delete_ensure).performClick();
        waitFor(set::isFinishing);
        // Set finishes with result code 1 after logout; passing 1 back to Main makes Main start
        // Login and finish.
        assertEquals(1, shadowOf(set).getResultCode());
        shadowOf(main).receiveResult(intent, 1, null);
        assertStarts(main, Login.class);
        assertTrue(main.isFinishing());
        waitFor(() -> !menu.isShowing());

        // No automatic login any more; logging in again finds the switch closed on the server.
        assertStarts(Robolectric.buildActivity(Splash.class).setup().get(), Login.class);
        assertStarts(login("13900139002", "pass2024"), Main.class);
        // After logging in again, Main shows the closed-switch text, so the switch state read back
        // reflects the logout.
        assertEquals("未接单，点击开始接单",
                text(Robolectric.buildActivity(Main.class).setup().get().getWindow().getDecorView(), R.id.main_open_state));
    }
}
