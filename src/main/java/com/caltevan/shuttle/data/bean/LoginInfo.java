package com.caltevan.shuttle.data.bean;

/**
 * 登录信息: the server's login answer plus the two flags the app keeps with it (logged in,
 * remember the password), stored together in the cached LoginResult.
 */
public class LoginInfo {
    private boolean login;
    private boolean rememberPwd;
    private String userName;
    private String password;
    private String userToken;
    private String token;
    private String headImg;

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public boolean isRememberPwd() {
        return rememberPwd;
    }

    public void setRememberPwd(boolean rememberPwd) {
        this.rememberPwd = rememberPwd;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUserToken() {
        return userToken;
    }

    public String getToken() {
        return token;
    }

    public String getHeadImg() {
        return headImg;
    }
}
