/*
 * Keeps app-wide state on the Application object. onCreate stores the instance in a static field
 * that getInstance returns, so getInstance yields null until onCreate has run. The login result
 * and menu data are cached in memory. They are read lazily from local string storage as JSON on
 * first access and written back as JSON on each set. The map location is held only in memory.
 */
package com.caltevan.shuttle.ui;

import android.app.Application;

import com.amap.api.location.AMapLocation;
import com.caltevan.shuttle.data.bean.LoginResult;
import com.caltevan.shuttle.data.bean.MenuData;
import com.caltevan.shuttle.util.JsonUtil;
import com.caltevan.shuttle.util.LocalCache;
import com.caltevan.shuttle.util.TextUtil;

public class MyApplication extends Application {

    private static MyApplication application;
    private LoginResult loginResult;
    private AMapLocation aMapLocation;
    private MenuData menuData;

    public static synchronized MyApplication getInstance() {
        return application;
    }

    public LoginResult getLoginResult() {
        // With nothing stored, an empty LoginResult is created and kept in memory, but it is not
        // saved until setLoginResult is called. getMenuData does the same with MenuData.
        if (loginResult == null) {
            String info = LocalCache.getSimpleString(this, "login_result");
            if (TextUtil.isEmptyString(info))
                loginResult = new LoginResult();
            else
                loginResult = JsonUtil.parseToObject(info, LoginResult.class);
        }
        return loginResult;
    }

    public void setLoginResult(LoginResult loginResult) {
        this.loginResult = loginResult;
        LocalCache.writeSimpleString(this, "login_result", JsonUtil.parseToString(loginResult));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
    }

    public AMapLocation getaMapLocation() {
        return aMapLocation;
    }

    public void setaMapLocation(AMapLocation aMapLocation) {
        this.aMapLocation = aMapLocation;
    }

    public MenuData getMenuData() {
        if (menuData == null) {
            String info = LocalCache.getSimpleString(this, "menu_info");
            if (TextUtil.isEmptyString(info))
                menuData = new MenuData();
            else
                menuData = JsonUtil.parseToObject(info, MenuData.class);
        }
        return menuData;
    }

    public void setMenuData(MenuData menuData) {
        this.menuData = menuData;
        LocalCache.writeSimpleString(this, "menu_info", JsonUtil.parseToString(menuData));
    }
}
