/*
 * Shows one booked order to the driver and lets them rate it or contact the passenger. create
 * reads productNum and orderId from the intent's "bundle" extra and requests the detail. The
 * callback posts code 0 with the response, and handMessage stores result and detail, then fills
 * the views in showDetailData. A rated order shows the driver's saved comment. Otherwise, stars
 * pick the level and the marks on offer, tapped marks update their state, and submit sends level,
 * checked mark titles and text; success closes the screen. The call button dials the passenger or
 * opens a customer service popup.
 */
package com.caltevan.shuttle.ui;

import android.Manifest;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.caltevan.shuttle.R;
import com.caltevan.shuttle.data.bean.HeartBeatResult;
import com.caltevan.shuttle.data.bean.OrderDetailModel;
import com.caltevan.shuttle.data.enums.BooleanType;
import com.caltevan.shuttle.data.enums.MessageType;
import com.caltevan.shuttle.service.HttpRequest;
import com.caltevan.shuttle.service.interfaces.RequestCallBack;
import com.caltevan.shuttle.ui.widget.AddressText;
import com.caltevan.shuttle.ui.widget.EvaluateEdit;
import com.caltevan.shuttle.ui.widget.EvaluateView;
import com.caltevan.shuttle.ui.widget.GlideRoundTransform;
import com.caltevan.shuttle.ui.widget.LoadingDialog;
import com.caltevan.shuttle.ui.widget.mark.Mark;
import com.caltevan.shuttle.ui.widget.mark.TagView;
import com.caltevan.shuttle.ui.widget.popup.EnsureStartPopup;
import com.caltevan.shuttle.util.IntentUtil;
import com.caltevan.shuttle.util.PermissionsManager;
import com.caltevan.shuttle.util.PermissionsResultAction;
import com.caltevan.shuttle.util.TextUtil;
import com.caltevan.shuttle.util.Toast;
import com.caltevan.shuttle.util.WindowUtil;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 订单详情
 */
public class OrderDetail extends BaseActivity implements View.OnClickListener {

    /**
     * productNum is the key of the detail request and is sent again as orderIds in the submitted
     * comment.
     */
    private String productNum;
    private String orderId;
    /**
     * result holds the whole detail response and detail holds its order info. Both stay null until
     * the first successful load sets them in handMessage.
     */
    private OrderDetailModel.OrderDetailResult result;
    private OrderDetailModel detail;

    @Bind(R.id.scroll_order_detail)
    ScrollView scrollView;

    /**
     * 姓名
     */
    @Bind(R.id.order_detail_name)
    TextView nameText;

    /**
     * 头像
     */
    @Bind(R.id.order_detail_head)
    ImageView headImage;

    /**
     * 订单类型
     */
    @Bind(R.id.order_detail_type)
    ImageView orderType;

    /**
     * 金额
     */
    @Bind(R.id.order_detail_money)
    TextView moneyText;

    /**
     * 拨打电话
     */
    @Bind(R.id.order_detail_call)
    ImageView callPhone;

    /**
     * 开始地址
     */
    @Bind(R.id.order_detail_address_start)
    AddressText startAddress;

    /**
     * 结束地址
     */
    @Bind(R.id.order_detail_address_end)
    AddressText endAddress;

    /**
     * 提交评价
     */
    @Bind(R.id.order_detail_submit_evaluate)
    TextView submit;

    /**
     * 编辑评价View
     */
    @Bind(R.id.order_detail_edit_evaluate)
    EvaluateEdit evaluateEdit;

    /**
     * 展示评价View
     */
    @Bind(R.id.order_detail_view_evaluate)
    EvaluateView evaluateView;

    /**
     * Chosen star level, counted from 1. A value of 0 means none is chosen, and submitEvaluate
     * refuses to send until it is above 0.
     */
    private int starsNum;
    /**
     * Marks currently offered. onMarkClick writes tag states back into this list, and getMarks
     * reads the checked titles from it when submitting.
     */
    private List<Mark> marks = new ArrayList<>();
    private LoadingDialog loading;

    private EnsureStartPopup popup;

    /**
     * Marks offered per star level, keyed by the level as a string. A single entry is read under
     * "0" and used for every level.
     */
    private Map<String, List<Mark>> markMap = new HashMap<>();
    /**
     * 0 when one mark set serves every level, 1 when the marks change with the chosen star level.
     */
    private int type = 0;

    @Override
    protected void create(Bundle savedInstanceState) {
        setContentView(R.layout.order_detail);
        ButterKnife.bind(this);
        WindowUtil.initStatusBar(this, R.color.title);
        startHeartbeat();
        currentClassName = OrderDetail.class.getName();
        // A missing "bundle" extra makes getBundleExtra return null, and the next line then throws
        // NullPointerException.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        productNum = bundle.getString("productNum");
        orderId = bundle.getString("orderId");
        submit.setOnClickListener(this);
        callPhone.setOnClickListener(this);
        initData();
        // The scroll to the top is posted to mHandler rather than run here, so it runs only after
        // create has returned.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        });
    }

    private void initData() {
        if (loading == null)
            loading = new LoadingDialog(this);
        loading.showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("productNum", productNum);
        // The same fixed server value picks the driver's entry in showDetailData and is sent with
        // the comment.
        map.put("server", "SHUTTLE_DRIVER");
        new HttpRequest(this).getBookingOrderDetail(map, new RequestCallBack<OrderDetailModel.OrderDetailResult>() {
            @Override
            public void onResult(OrderDetailModel.OrderDetailResult detailResult, int code, String failureMsg) {
                if (code == 1) {
                    sendMessage(0, detailResult);
                } else if (code == 3) {
                    // logged in elsewhere
                    sendMessage(-100, failureMsg);
                } else {
                    sendMessage(-1, failureMsg);
                }
            }
        });
    }

    private void showDetailData() {
        // The call icon is shown active only when the order allows calls and has a phone. Only
        // then is the phone-state permission asked for.
        if (detail.getIsCallPhone() == BooleanType.TRUE && !TextUtil.isEmptyString(detail.getPhone())) {
            callPhone.setImageResource(R.drawable.selector_image_call);
            initPermission();
        } else
            callPhone.setImageResource(R.drawable.selector_image_uncall);
        String name = detail.getContactPerson();
        // With no contact name, the last four characters of the phone are shown: "13800001234"
        // gives "1234". A shorter or missing phone is shown as it is.
        if (TextUtil.isEmptyString(name)) {
            String phone = detail.getPhone();
            nameText.setText(phone == null || phone.length() < 4 ? phone : phone.substring(phone.length() - 4, phone.length()));
        } else
            nameText.setText(name);
        orderType.setImageResource(detail.getOrderTypeResouceId());
        Glide.with(this).load(detail.getUserImageUrl()).centerCrop().error(R.mipmap.head_default).placeholder(R.mipmap.head_default).transform(new GlideRoundTransform(this)).into(headImage);
        // The shuttle address must be present; a null one throws on the next line.
        OrderDetailModel.ShuttleAddress address = detail.getShuttleAddr();
        startAddress.setAddress(address.getStartPlace());
        endAddress.setAddress(address.getEndPlace());
        // Income is shown with the character for yuan appended; for example, 35.5 becomes "35.5元".
        moneyText.setText(detail.getDriverIncome() + "元");
        // A true comment state means the order is already rated. The read-only view replaces the
        // editor, and the submit button is hidden.
        if (result.getCommentState().getValue()) {
            evaluateEdit.setVisibility(View.GONE);
            evaluateView.setVisibility(View.VISIBLE);
            List<OrderDetailModel.CommentInfo> commentInfos = result.getCommentInfo();
            if (commentInfos != null && commentInfos.size() > 0) {
                for (OrderDetailModel.CommentInfo info : commentInfos) {
                    if ("SHUTTLE_DRIVER".equals(info.getServer())) {
                        // level is a 1-based string while setStars takes a 0-based index, so "5"
                        // sets index 4. A non-numeric level throws NumberFormatException. When
                        // several entries match, each one overwrites the one before.
                        evaluateView.setStars(Integer.parseInt(info.getLevel()) - 1);
                        marks = info.getmarks();
                        evaluateView.setMarks(marks);
                        // Only the driver's own entry gives the content shown.
                        evaluateView.setContentText(info.getContent());
                    }
                }
            }
            submit.setVisibility(View.GONE);
        } else {
            evaluateView.setVisibility(View.GONE);
            evaluateEdit.setVisibility(View.VISIBLE);
            // markMap must not be null. With no entries, type stays 0 and marks keeps its earlier
            // value. With several entries, marks is chosen only after a star is tapped.
            markMap = result.getMarks();
            if (markMap.size() == 1) {
                type = 0;
                marks = markMap.get("0");
            } else if (markMap.size() > 1) {
                type = 1;
            }
            evaluateEdit.setMarks(marks, true);
            evaluateEdit.setInputVisible(View.GONE);
            evaluateEdit.setListener(new EvaluateEdit.OnEvaluateClickListener() {
                @Override
                public void onStarClick(int start) {
                    // start is the 0-based star index. Tapping the third star gives starsNum 3,
                    // and with type 1 the marks shown become markMap.get("3").
                    starsNum = start + 1;
                    // starsNum is above 0 for any start of 0 or more, so a tap shows the submit
                    // button.
                    if (starsNum > 0)
                        submit.setVisibility(View.VISIBLE);
                    else
                        submit.setVisibility(View.GONE);
                    evaluateEdit.setStars(start);
                    if (type == 1) {
                        marks = markMap.get(String.valueOf(starsNum));
                        evaluateEdit.setMarks(marks, true);
                    }
                    // The text input appears only when the label info allows a message.
                    if (result.getLabelInfo().getIsMsg() == BooleanType.TRUE) {
                        evaluateEdit.setInputVisible(View.VISIBLE);
                    } else {
                        evaluateEdit.setInputVisible(View.GONE);
                    }
                }

                @Override
                public void onMarkClick(TagView view, Mark tag, int position) {
                    // The tag is styled by its current checked state: white text on the checked
                    // shape, or gray text on the normal shape.
                    if (tag.isChecked()) {
                        tag.setBackgroundResId(R.drawable.shape_tag_checked);
                        tag.setTextColor(Color.WHITE);
                    } else {
                        tag.setBackgroundResId(R.drawable.shape_tag_normal);
                        tag.setTextColor(getResources().getColor(R.color.text_gray));
                    }
                    // The tag replaces the entry at its position so that getMarks sees its state.
                    // A position past the end of marks is ignored.
                    if (position < marks.size()) {
                        marks.remove(position);
                        marks.add(position, tag);
                    }
                }
            });

        }
    }

    private void initPermission() {
        // Asks for READ_PHONE_STATE only when it is missing. A grant does nothing more, and a
        // denial shows a toast.
        if (!PermissionsManager.getInstance().hasPermission(this, Manifest.permission.READ_PHONE_STATE)) {
            PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, new String[]
                    {Manifest.permission.READ_PHONE_STATE}, new PermissionsResultAction() {
                @Override
                public void onGranted(String permission) {
                }

                @Override
                public void onDenied(String permission) {
                    Toast.showShortToast(OrderDetail.this, R.string.toast_permission_denied);
                }
            });
        }
    }

    @Override
    protected void handMessage(int what, Object msg) {
        // The dialog is dismissed for every code. After a submit, loading refers to the submit
        // dialog made in submitEvaluate.
        if (loading != null)
            loading.dismissLoading();
        switch (what) {
            case -1:
                Toast.showShortToast(this, msg.toString());
                break;
            case 0:
                result = (OrderDetailModel.OrderDetailResult) msg;
                detail = result.getOrderInfo();
                showDetailData();
                break;
            // Code 1 is posted only after the comment is accepted, and it closes the screen.
            case 1:
                Toast.showShortToast(this, "发表评价成功");
                finish();
                break;
        }
    }

    @Override
    public void refresh(MessageType messageType, Object object) {
        // Only TAKE_ORDER_SUCCESS acts, by calling startMain. For every type, object is then cast,
        // so it must be a non-null HeartMessage.
        if (messageType.getValue().equals(MessageType.TAKE_ORDER_FAILED.getValue())) {

        } else if (messageType.getValue().equals(MessageType.TAKE_ORDER_SUCCESS.getValue())) {
            startMain();
        } else if (messageType.getValue().equals(MessageType.CHANGE_ORDER_SUCCESS.getValue())) {

        } else if (messageType.getValue().equals(MessageType.CHANGE_ORDER_FAILED.getValue())) {

        }
        HeartBeatResult.HeartMessage msg = (HeartBeatResult.HeartMessage) object;
        speech(mTts, msg.getPrompt());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.order_detail_call:
                // Nothing to call before the detail has loaded.
                if (detail == null)
                    break;
                // Dials only when a phone exists and the order allows calls. Otherwise, the popup
                // offers customer service instead.
                if (!TextUtil.isEmptyString(detail.getPhone()) && result.getOrderInfo().getIsCallPhone().getValue())
                    IntentUtil.call(this, detail.getPhone());
                else
                    showUnCallPopup();
                break;
            case R.id.order_detail_submit_evaluate:
                submitEvaluate();
                break;
        }
    }

    private void showUnCallPopup() {
        // A view is inflated on every call, but only the first call builds the popup with it.
        // Later views serve only as the anchor for showAtLocation.
        View view = getLayoutInflater().inflate(R.layout.popup_delete, null);
        if (popup == null) {
            popup = new EnsureStartPopup(this, view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            popup.setEnsure("联系客服");
            popup.setCancel("取消");
            popup.setOnEnsureClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The service phone is read from result at click time, so it follows the
                    // latest load.
                    IntentUtil.call(OrderDetail.this, result.getOrderInfo().getServicePhone());
                    popup.dismiss();
                }
            });
        }
        // The content is rebuilt on each show from the detail's callPhoneTime hours, for example
        // 24, so it matches the current order.
        popup.setContent("为了保障您和乘客的隐私，行程结束" + detail.getCallPhoneTime() + "小时后若需联系对方请告知客服转达。");
        // A second tap while the popup is showing closes it instead of showing it again.
        if (popup.isShowing())
            popup.dismiss();
        else
            popup.showAtLocation(view, Gravity.CENTER, 0, 0);

    }

    private void submitEvaluate() {
        // No request is sent until a star level has been chosen.
        if (starsNum <= 0) {
            Toast.showShortToast(this, "请选择星级");
        } else {
            // A new dialog with the submitting text replaces the loading reference, so handMessage
            // dismisses this one.
            loading = new LoadingDialog(this, "正在提交评价...");
            loading.showLoading();
            Map<String, Object> map = new HashMap<>();
            // commentInfo is a list holding the single map built by getEvaluateContent.
            map.put("commentInfo", getEvaluateContent());
            new HttpRequest(this).execComment(map, new RequestCallBack<Object>() {
                @Override
                public void onResult(Object o, int code, String failureMsg) {
                    if (code == 1) {
                        sendMessage(1, "");
                    } else if (code == 3) {
                        // logged in elsewhere
                        sendMessage(-100, failureMsg);
                    } else {
                        sendMessage(-1, failureMsg);
                    }
                }
            });
        }
    }

    private List<Map<String, String>> getEvaluateContent() {
        List<Map<String, String>> list = new ArrayList<>();
        Map<String, String> map = new HashMap<>();
        map.put("orderIds", productNum);
        map.put("server", "SHUTTLE_DRIVER");
        // level is the 1-based star count; for example, 4 for the fourth star.
        map.put("level", String.valueOf(starsNum));
        map.put("labels", getMarks());
        map.put("content", evaluateEdit.getInputText());
        list.add(map);
        return list;
    }

    /**
     * Checked titles are joined with "|" and the trailing separator is cut. For example, checked
     * "Quiet" and "Polite" give "Quiet|Polite", and none checked gives an empty string.
     */
    private String getMarks() {
        String markString = "";
        for (Mark mark : marks) {
            if (mark.isChecked()) {
                markString += mark.getTitle() + "|";
            }
        }
        if (markString.length() > 1)
            markString = markString.substring(0, markString.length() - 1);
        return markString;
    }
}
