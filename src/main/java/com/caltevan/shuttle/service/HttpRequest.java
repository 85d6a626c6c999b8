/*
 * Wraps each server request the app makes as a method that picks a module name and a remote method
 * name, then passes the parameter map, the reply class and the callback to a private helper. Each
 * helper queues a Runnable on ThreadPoolUtils that calls the inherited post, postObject,
 * postCommon or postCommonObject with the stored Context and the module, so every public method
 * returns at once and results arrive only through RequestCallBack. Helpers differ by module (user,
 * article, driverOrder, userCenter, version, comment) and by whether the map holds String or
 * Object values. Every call in this class passes isSign 1.
 */
package com.caltevan.shuttle.service;

import android.content.Context;

import com.caltevan.shuttle.data.Constant;
import com.caltevan.shuttle.data.bean.CarResult;
import com.caltevan.shuttle.data.bean.ChangeStateResult;
import com.caltevan.shuttle.data.bean.ContactInfo;
import com.caltevan.shuttle.data.bean.GetOrderResult;
import com.caltevan.shuttle.data.bean.HeartBeatResult;
import com.caltevan.shuttle.data.bean.LoginResult;
import com.caltevan.shuttle.data.bean.MenuData;
import com.caltevan.shuttle.data.bean.MessageModel;
import com.caltevan.shuttle.data.bean.Order;
import com.caltevan.shuttle.data.bean.OrderDetailModel;
import com.caltevan.shuttle.data.bean.Result;
import com.caltevan.shuttle.data.bean.StateResult;
import com.caltevan.shuttle.data.bean.VersionResult;
import com.caltevan.shuttle.data.bean.WalletDetailResult;
import com.caltevan.shuttle.data.bean.WalletResult;
import com.caltevan.shuttle.data.bean.WebData;
import com.caltevan.shuttle.service.interfaces.RequestCallBack;
import com.caltevan.shuttle.util.ThreadPoolUtils;

import java.util.Map;

import org.json.JSONObject;

public class HttpRequest extends BaseRequest {
    /**
     * Passed to every post call; each queued Runnable reaches it through the outer instance, so
     * this Context stays reachable until that task has run.
     */
    private Context context;

    public HttpRequest(Context context) {
        this.context = context;
    }

    /**
     * 获取验证码
     *
     * @param obj
     * @param callBack
     * @param <T>
     */
    public <T> void getVerificationCode(Map<String, String> obj, final RequestCallBack<T> callBack) {
        // Same remote method name sendMsg as getUserVerificationCode, but sent to the userCenter
        // module instead of user, with Constant.class as the reply class.
        requestUserCenter("sendMsg", obj, 1, Constant.class, callBack);
    }

    /**
     * 获取验证码
     *
     * @param obj
     * @param callBack
     * @param <T>
     */
    public <T> void getUserVerificationCode(Map<String, String> obj, final RequestCallBack<T> callBack) {

        // Sends sendMsg to the user module, so choose between this and getVerificationCode by the
        // module the caller needs.
        requestUser("sendMsg", obj, 1, Constant.class, callBack);
    }


    /**
     * 登录
     *
     * @param obj
     * @param callBack
     */
    public void login(Map<String, String> obj, final RequestCallBack<LoginResult> callBack) {

        // driverLogin under the user module, with LoginResult as the reply class handed to post.
        requestUser("driverLogin", obj, 1, LoginResult.class, callBack);
    }

    /**
     * 提交获取的验证码
     *
     * @param obj
     * @param callBack
     */
    public void commitVerificationCode(Map<String, String> obj, final RequestCallBack<Object> callBack) {

        requestUser("commitVerificationCode", obj, 1, Object.class, callBack);
    }

    /**
     * 重设新的密码
     *
     * @param obj
     * @param callBack
     */
    public void resetPassword(Map<String, String> obj, final RequestCallBack<Object> callBack) {

        requestUser("resetPassword", obj, 1, Object.class, callBack);
    }

    /**
     * 更改密码
     *
     * @param obj
     * @param callBack
     */
    public void updatePassword(Map<String, String> obj, final RequestCallBack<Object> callBack) {

        // The Java name updatePassword maps to the remote name modifyPassword; post receives only
        // the remote name, so renaming the Java method changes nothing on the wire.
        requestUserCenter("modifyPassword", obj, 1, Object.class, callBack);
    }

    /**
     * 获取shuttle的文章信息
     *
     * @param callBack
     */
    public void getShuttleAboutInfo(final RequestCallBack<WebData.WebDataResult> callBack) {

        // No parameters here: null is passed as the map and forwarded unchanged to post.
        requestArticle("getShuttleAboutInfo", null, 1, WebData.WebDataResult.class, callBack);
    }

    /**
     * 获取联系信息
     *
     * @param callBack
     */
    public void getContactUsInfo(final RequestCallBack<ContactInfo.ContactResult> callBack) {

        requestArticle("getContactUsInfo", null, 1, ContactInfo.ContactResult.class, callBack);
    }

    /**
     * 用户通用
     *
     * @param obj
     * @param callBack
     */
    private <T> void requestUser(final String method, final Map<String, String> obj, final int isSign,
            final Class<?> objClass, final RequestCallBack<T> callBack) {
        // Queues the work and returns immediately, so post and its network work run on a
        // ThreadPoolUtils worker rather than on the calling thread.
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                // The parameters are final so the anonymous Runnable can read them; the module
                // string "user" is the only thing that sets this helper apart from the other
                // String-map helpers.
                post(context, "user", method, obj, objClass, isSign, callBack);
            }
        });
    }


    /**
     * 文章通用
     *
     * @param obj
     * @param callBack
     */
    private <T> void requestArticle(final String method, final Map<String, String> obj, final int isSign,
            final Class<?> objClass, final RequestCallBack<T> callBack) {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Same queued pattern, with the module string "article".
                post(context, "article", method, obj, objClass, isSign, callBack);
            }
        });
    }


    //=============订单相关========
    /**
     * 改变订单状态
     */
    public void changeOrderState(Map<String, String> obj, final RequestCallBack<String> callBack) {

        // The reply class String.class matches the callback's String type. Because objClass is
        // Class<?>, the compiler does not tie it to T, so keep the two in step when adding or
        // editing a method.
        requestDriverOrder("changeOrderState", obj, 1, String.class, callBack);
    }


    /**
     * 抢单
     */
    public void snatchOrder(Map<String, String> obj, final RequestCallBack<Result> callBack) {

        requestDriverOrder("snatchOrder", obj, 1, Result.class, callBack);
    }

    /**
     * 获取待抢订单列表
     */
    public void getWaitOrder(final RequestCallBack<GetOrderResult> callBack) {

        requestDriverOrder("getWaitOrder", null, 1, GetOrderResult.class, callBack);
    }

    /**
     * 改变状态
     */
    public void changeState(Map<String, String> obj, final RequestCallBack<JSONObject> callBack) {

        // Asks for JSONObject as the reply class instead of a bean, matching the JSONObject
        // callback.
        requestDriverOrder("changeState", obj, 1, JSONObject.class, callBack);
    }

    /**
     * 查询司机开关状态
     */
    public void queryDriverSwitchDto(final RequestCallBack<StateResult> callBack) {
        requestDriverOrder("queryDriverSwitchDto", null, 1, StateResult.class, callBack);
    }

    /**
     * 改派订单状态
     */
    public void reassign(Map<String, String> obj, final RequestCallBack<ChangeStateResult> callBack) {

        requestDriverOrder("reassign", obj, 1, ChangeStateResult.class, callBack);
    }

    /**
     * 获取预约订单详情
     */
    public void getBookingOrderDetail(Map<String, String> obj,
            final RequestCallBack<OrderDetailModel.OrderDetailResult> callBack) {

        requestDriverOrder("getBookingOrderDetail", obj, 1, OrderDetailModel.OrderDetailResult.class, callBack);
    }

    /**
     * 驾驶人订单
     *
     * @param obj
     * @param callBack
     */
    private <T> void requestDriverOrder(final String method, final Map<String, String> obj, final int isSign,
            final Class<?> objClass, final RequestCallBack<T> callBack) {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                // The driverOrder module serves every order call above and also
                // getBookingOrderList.
                post(context, "driverOrder", method, obj, objClass, isSign, callBack);
            }
        });
    }

    //===============用户中心===========
    /**
     * 钱包信息
     */
    public void getWalletInfo(final RequestCallBack<WalletResult> callBack) {

        requestUserCenter("getWalletInfo", null, 1, WalletResult.class, callBack);
    }

    /**
     * 钱包明细
     */
    public void getWalletDetailInfo(Map<String, String> obj, final RequestCallBack<WalletDetailResult> callBack) {

        requestUserCenter("getWalletDetailInfo", obj, 1, WalletDetailResult.class, callBack);
    }

    /**
     * 获取汽车信息
     */
    public void getCarInfo(final RequestCallBack<CarResult> callBack) {

        requestUserCenter("getCarInfo", null, 1, CarResult.class, callBack);
    }

    /**
     * 获取驾使人记录
     */
    public void getDriverRecord(final RequestCallBack<MenuData> callBack) {

        requestUserCenter("getDriverRecord", null, 1, MenuData.class, callBack);
    }

    /**
     * 获取预约订单列表
     */
    public void getBookingOrderList(Map<String, String> obj, final RequestCallBack<Order.OrderResult> callBack) {

        // Although it sits among the user-center calls, this request goes to the driverOrder
        // module.
        requestDriverOrder("getBookingOrderList", obj, 1, Order.OrderResult.class, callBack);
    }

    /**
     * 变更电话
     */
    public void changePhone(Map<String, String> obj, final RequestCallBack<Object> callBack) {

        requestUserCenter("modifyPhone", obj, 1, Object.class, callBack);
    }

    /**
     * 业务心跳
     */
    public void heartbeat(Map<String, String> obj, final RequestCallBack<HeartBeatResult> callBack) {

        // An ordinary one-shot queued request like the others; nothing here repeats it, so any
        // periodic sending is up to the caller.
        requestUserCenter("heartbeat", obj, 1, HeartBeatResult.class, callBack);
    }

    /**
     * 获取消息列表
     */
    public void getMessageList(Map<String, String> obj, final RequestCallBack<MessageModel.MessageResult> callBack) {

        // The Java name getMessageList maps to the remote name msgList.
        requestUserCenter("msgList", obj, 1, MessageModel.MessageResult.class, callBack);
    }

    /**
     * 退出登录
     */
    public void logout(final RequestCallBack<Object> callBack) {

        // Sends a null map, like the other parameterless calls.
        requestUserCenter("logout", null, 1, Object.class, callBack);
    }

    /**
     * 用户中心通用
     *
     * @param obj
     * @param callBack
     */
    private <T> void requestUserCenter(final String method, final Map<String, String> obj, final int isSign,
            final Class<?> objClass, final RequestCallBack<T> callBack) {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                post(context, "userCenter", method, obj, objClass, isSign, callBack);
            }
        });
    }

    /**
     * 用户中心通用
     *
     * @param obj
     * @param callBack
     */
    private <T> void requestUserCenterObject(final String method, final Map<String, Object> obj, final int isSign,
            final Class<?> objClass, final RequestCallBack<T> callBack) {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Takes a Map<String, Object> and calls postObject instead of post, so its values
                // need not be Strings; otherwise it matches requestUserCenter.
                postObject(context, "userCenter", method, obj, objClass, isSign, callBack);
            }
        });
    }

    /**
     * 意见反馈
     *
     * @param obj
     * @param callBack
     */
    public void adviceFeedback(Map<String, Object> obj, final RequestCallBack<String> callBack) {

        requestUserCenterObject("adviceFeedback", obj, 1, Object.class, callBack);
    }

    //=======评论相关
    /**
     * 评论
     *
     * @param obj
     * @param callBack
     */
    public void execComment(Map<String, Object> obj, final RequestCallBack<Object> callBack) {

        // The comment module is reached through postCommonObject, not post.
        requestCommentObject("execComment", obj, 1, Object.class, callBack);
    }

    //====版本相关
    /**
     * 获取版本信息
     *
     * @param obj
     * @param callBack
     */
    public void getVersionInfo(Map<String, String> obj, final RequestCallBack<VersionResult> callBack) {

        // Reaches the version module through requestVersion.
        requestVersion("getVersionInfo", obj, 1, VersionResult.class, callBack);
    }

    /**
     * 版本通用
     *
     * @param obj
     * @param callBack
     */
    private <T> void requestVersion(final String method, final Map<String, String> obj, final int isSign,
            final Class<?> objClass, final RequestCallBack<T> callBack) {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Version requests go through postCommon instead of post, and so do comment
                // requests.
                postCommon(context, "version", method, obj, objClass, isSign, callBack);
            }
        });
    }

    /**
     * 评论通用
     *
     * @param obj
     * @param callBack
     */
    private <T> void requestCommentObject(final String method, final Map<String, Object> obj, final int isSign,
            final Class<?> objClass, final RequestCallBack<T> callBack) {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                // The Object-valued map counterpart of requestComment, calling postCommonObject
                // with the same module name.
                postCommonObject(context, "comment", method, obj, objClass, isSign, callBack);
            }
        });
    }

    /**
     * 评论通用
     *
     * @param obj
     * @param callBack
     */
    private <T> void requestComment(final String method, final Map<String, String> obj, final int isSign,
            final Class<?> objClass, final RequestCallBack<T> callBack) {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                // The String-valued map variant for the comment module, calling postCommon.
                postCommon(context, "comment", method, obj, objClass, isSign, callBack);
            }
        });
    }
}
