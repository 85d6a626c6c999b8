/*
 * Shows the splash screen and picks the next screen. If the saved login info has both the
 * logged-in and remember-password flags set, onCreate sends the stored user name and password to
 * the server through login. The request callback posts a Message to handler. On success, handler
 * stores the refreshed login result in MyApplication and the token in Constant.USER_TOKEN, then
 * opens Main. On failure it shows the server message and opens Login. Without usable saved info,
 * clockThread opens Login after a short wait, and each path finishes Splash.
 */
package com.caltevan.shuttle.ui.auth;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import com.caltevan.shuttle.R;
import com.caltevan.shuttle.data.Constant;
import com.caltevan.shuttle.data.bean.LoginInfo;
import com.caltevan.shuttle.data.bean.LoginResult;
import com.caltevan.shuttle.service.HttpRequest;
import com.caltevan.shuttle.service.interfaces.RequestCallBack;
import com.caltevan.shuttle.ui.Main;
import com.caltevan.shuttle.ui.MyApplication;
import com.caltevan.shuttle.util.IntentUtil;
import com.caltevan.shuttle.util.Toast;

import java.util.HashMap;
import java.util.Map;

/**
 * 闪屏页
 */
public class Splash extends Activity {

    /**
     * This Handler is built with no looper argument while the activity object is constructed, so
     * it binds to the main thread's looper. handleMessage therefore runs on the UI thread,
     * whichever thread delivered the HTTP callback. what 0 carries a LoginResult and what -1
     * carries a message string.
     */
    private Handler handler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    LoginResult loginResult=(LoginResult) msg.obj;
                    LoginInfo loginInfo=loginResult.getLoginInfo();
                    // The returned info is marked logged-in and remember-password, so the check in
                    // onCreate passes again on the next launch.
                    loginInfo.setLogin(true);
                    loginInfo.setRememberPwd(true);
                    loginResult.setLoginInfo(loginInfo);
                    MyApplication.getInstance().setLoginResult(loginResult);
                    // The token is kept in two places: the static Constant.USER_TOKEN and the
                    // result stored in MyApplication.
                    Constant.USER_TOKEN=loginInfo.getUserToken();
                    IntentUtil.startActivity(Splash.this,Main.class);
                    finish();
                    break;
                case -1:
                    Toast.showShortToast(Splash.this,String.valueOf(msg.obj));
                    IntentUtil.startActivity(Splash.this,Login.class);
                    finish();
                    break;
            }
        }
    };
    /**
     * Waits one second, then opens Login. An interrupt skips the wait but still goes to Login.
     * onCreate starts it, so the wait runs on its own thread and the splash is drawn meanwhile.
     */
    private Thread clockThread = new Thread(){
        @Override
        public void run() {
            try {
                sleep(1000);
                IntentUtil.startActivity(Splash.this,Login.class);
                finish();
            } catch (InterruptedException e) {
                IntentUtil.startActivity(Splash.this,Login.class);
                finish();
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        LoginInfo loginInfo = MyApplication.getInstance().getLoginResult().getLoginInfo();
        // Both flags must be true. For example, info saved with remember-password off skips the
        // request and reaches Login through clockThread. getLoginResult() itself is used without a
        // null check.
        if (loginInfo != null && loginInfo.isRememberPwd() && loginInfo.isLogin()) {
           login(loginInfo.getUserName(), loginInfo.getPassword());
        }else{
            //如果有任何参数的缺失就跳转到登录页面
            clockThread.start();
        }
    }

    /**
     * Sends the credentials under the keys "userName" and "password". Only result code 1 counts as
     * success; any other code is reported with the server's msg and leads to Login.
     */
    private void login(String userName,String password){
        Map<String,String> parameter=new HashMap<>();
        parameter.put("userName",userName);
        parameter.put("password",password);
        new HttpRequest(this).login(parameter, new RequestCallBack<LoginResult>() {
            @Override
            public void onResult(LoginResult result, int code, String msg) {
                Message message = new Message();
                if(code==1){
                    message.what=0;
                    message.obj=result;
                    handler.sendMessage(message);
                }else{
                    message.what=-1;
                    message.obj=msg;
                    handler.sendMessage(message);
                }
            }
        });
    }
}
