/*
 * Shows the driver's wallet total, loaded by one HTTP request when the screen is created. The
 * request callback turns the server code into a message number for sendMessage. handMessage then
 * closes the loading dialog and shows either the total or an error toast; on success it also
 * stores the WalletResult that onClick reads. Tapping the money area opens WalletDetail with the
 * earliest month, and tapping the role text opens the profit-split and withdrawal rules page at
 * the URL in the result.
 */
package com.caltevan.shuttle.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.caltevan.shuttle.R;
import com.caltevan.shuttle.data.bean.HeartBeatResult;
import com.caltevan.shuttle.data.bean.WalletResult;
import com.caltevan.shuttle.data.enums.MessageType;
import com.caltevan.shuttle.service.HttpRequest;
import com.caltevan.shuttle.service.interfaces.RequestCallBack;
import com.caltevan.shuttle.ui.widget.LoadingDialog;
import com.caltevan.shuttle.util.IntentUtil;
import com.caltevan.shuttle.util.Toast;
import com.caltevan.shuttle.util.WindowUtil;

public class Wallet extends BaseActivity implements View.OnClickListener {


    @Bind(R.id.wallet_money)
    TextView moneyText;
    @Bind(R.id.wallet_role)
    TextView roleName;

    /**
     * Created on the first initData and reused afterwards.
     */
    private LoadingDialog dialog;


    /**
     * Stays null until a successful reply arrives, and remains null after an error.
     */
    private WalletResult result;


    @Override
    protected void create(Bundle savedInstanceState) {
        setContentView(R.layout.wallet);
        ButterKnife.bind(this);
        WindowUtil.initStatusBar(Wallet.this, R.color.title);
        startHeartbeat();
        currentClassName = Wallet.class.getName();
        findViewById(R.id.layout_wallet_money).setOnClickListener(this);
        roleName.setOnClickListener(this);
        initData();
    }

    private void initData(){
        if(dialog == null){
            dialog = new LoadingDialog(Wallet.this);
        }
        dialog.showLoading();
        HttpRequest request = new HttpRequest(Wallet.this);
        request.getWalletInfo(new RequestCallBack<WalletResult>() {
            @Override
            public void onResult(WalletResult bean, int code, String message) {
                // Server code 1 becomes message 0 carrying the bean, code 3 becomes -100 carrying
                // the text, and any other code becomes -1 carrying the text.
                if(code == 1){ //请求成功
                    Wallet.this.sendMessage(0,bean);
                }else if(code == 3){ //失效
                    // This class's handMessage has no -100 case, so such a reply here only closes
                    // the loading dialog.
                    Wallet.this.sendMessage(-100,message);
                }else{
                    Wallet.this.sendMessage(-1,message);
                }
            }
        });
    }
    @Override
    public void onClick(View v) {
        // result is set only by case 0 in handMessage; before a successful load a tap does nothing.
        if (result == null) return;
        switch (v.getId()) {
            case R.id.layout_wallet_money:
                Bundle bundle = new Bundle();
                // WalletDetail reads this value as the earliest month its back arrow can reach.
                bundle.putString("minMonth",result.getMinMonth());
                IntentUtil.startActivity(Wallet.this, WalletDetail.class, bundle);
                break;
            case R.id.wallet_role:
                IntentUtil.startWeb(Wallet.this, "分成提现规则", result.getSplitUrl());
                break;
            default:
                break;
        }
    }

    @Override
    protected void handMessage(int what, Object obj) {
        // Runs for every message, including -100, so the dialog closes whatever the outcome.
        if (dialog != null) dialog.dismissLoading();
        switch (what) {
            case -1:
                Toast.showShortToast(Wallet.this, obj.toString());
                break;
            case 0:
                result = (WalletResult) obj;
                moneyText.setText(result.getTotalPrice());
                break;
        }
    }
    @Override
    public void refresh(MessageType messageType, Object object) {
        if(messageType.getValue().equals(MessageType.TAKE_ORDER_FAILED.getValue())){ //抢单失败
        }else if(messageType.getValue().equals(MessageType.TAKE_ORDER_SUCCESS.getValue())){ //抢单成功
            startMain();
        }else if(messageType.getValue().equals(MessageType.CHANGE_ORDER_SUCCESS.getValue())){ // 修改成功
        }else if(messageType.getValue().equals(MessageType.CHANGE_ORDER_FAILED.getValue())){ // 修改失败
        }
        // Every message type, matched or not, is cast to HeartMessage, and its prompt is spoken
        // through mTts.
        HeartBeatResult.HeartMessage message = (HeartBeatResult.HeartMessage) object;
        speech(mTts,message.getPrompt());
    }
}
