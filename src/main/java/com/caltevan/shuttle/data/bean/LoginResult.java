package com.caltevan.shuttle.data.bean;

import com.caltevan.shuttle.data.enums.BooleanType;
import com.caltevan.shuttle.data.enums.OpenState;

/**
 * 登录结果. assignState says whether the driver may take orders at all, state whether his
 * order switch is open.
 */
public class LoginResult {
    private LoginInfo loginInfo;
    private DriverInfo driverInfo;
    private BooleanType assignState;
    private OpenState state;

    public LoginInfo getLoginInfo() {
        return loginInfo;
    }

    public void setLoginInfo(LoginInfo loginInfo) {
        this.loginInfo = loginInfo;
    }

    public DriverInfo getDriverInfo() {
        return driverInfo;
    }

    public BooleanType getAssignState() {
        return assignState;
    }

    public void setAssignState(BooleanType assignState) {
        this.assignState = assignState;
    }

    public OpenState getState() {
        return state;
    }

    public void setState(OpenState state) {
        this.state = state;
    }
}
