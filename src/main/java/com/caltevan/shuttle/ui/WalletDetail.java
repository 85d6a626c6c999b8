/*
 * Shows the wallet records for one month at a time, starting at the current month, with arrows to
 * step back to an earliest month and forward to the current one. year and month hold the month on
 * screen. Each step updates them, resets the arrows' visibility, relabels the title and requests
 * that month's details. A reply is compared against the month still shown, then goes through
 * sendMessage to handMessage. handMessage sets the monthly total and refills the list the adapter
 * was built on.
 */
package com.caltevan.shuttle.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.caltevan.shuttle.R;
import com.caltevan.shuttle.data.bean.HeartBeatResult;
import com.caltevan.shuttle.data.bean.WalletDetailResult;
import com.caltevan.shuttle.data.enums.MessageType;
import com.caltevan.shuttle.service.HttpRequest;
import com.caltevan.shuttle.service.interfaces.RequestCallBack;
import com.caltevan.shuttle.ui.adapter.WalletDetailAdapter;
import com.caltevan.shuttle.util.Dip;
import com.caltevan.shuttle.util.Toast;
import com.caltevan.shuttle.util.WindowUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WalletDetail extends BaseActivity implements View.OnClickListener {


    @Bind(R.id.wallet_detail_money)
    TextView moneyText;
    @Bind(R.id.wallet_detail_month)
    TextView monthText;
    @Bind(R.id.wallet_detail_list)
    ListView listView;
    @Bind(R.id.wallet_detail_next_month)
    ImageView nextMonth;
    @Bind(R.id.wallet_detail_pre_month)
    ImageView preMonth;

    /**
     * year and month are the month on screen, with month in the range 1 to 12. currentYear and
     * currentMonth are fixed in create and bound the forward arrow.
     */
    private int year, month;
    private int currentYear, currentMonth;
    private List<WalletDetailResult.DetailMonth> lists = new ArrayList<>();
    private WalletDetailAdapter adapter;

    /**
     * Fallback earliest month, replaced when the minMonth extra contains a "-".
     */
    private int mostPreYear = 2016, mostPreMonth = 2; //最远上个月

    @Override
    protected void create(Bundle savedInstanceState) {
        setContentView(R.layout.wallet_detail);
        ButterKnife.bind(this);
        WindowUtil.initStatusBar(WalletDetail.this, R.color.title);
        startHeartbeat();
        currentClassName = WalletDetail.class.getName();
        preMonth.setOnClickListener(this);
        nextMonth.setOnClickListener(this);
        Bundle bun = getIntent().getBundleExtra("bundle");
        String minMonth = bun.getString("minMonth");
        // Example: "2017-05" splits into "2017" and "05", giving mostPreYear 2017 and mostPreMonth
        // 5. A value without "-" keeps the fallback.
        if(minMonth.contains("-")){
            String[] ms = minMonth.split("-");
            if(ms != null && ms.length > 1){
                mostPreMonth = Integer.parseInt(ms[1]);
                mostPreYear = Integer.parseInt(ms[0]);
            }
        }
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        currentYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so adding 1 gives 1 to 12.
        month = calendar.get(Calendar.MONTH) + 1;
        currentMonth = calendar.get(Calendar.MONTH) + 1;
        monthText.setText(year + "年" + month + "月");
        initNextAndPre();
        adapter = new WalletDetailAdapter(WalletDetail.this, lists);
        listView.setAdapter(adapter);
        listView.setDividerHeight(0);
        listView.addFooterView(getFooterView());
        initData();
    }
    /**
     * footView
     */
    private TextView getFooterView(){
        // 10 dp is converted to pixels and used as the footer's top and bottom padding.
        int padding = Dip.dip2px(WalletDetail.this,10);
        TextView textView = new TextView(this);
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setTextColor(getResources().getColor(R.color.text_gray));
        textView.setText("没有更多了");
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(0,padding,0,padding);
        return textView;
    }
    /**
     * set button
     */
    private void initNextAndPre(){
        // Example with earliest month 2016-2: showing 2016-2 hides the back arrow, and showing
        // 2016-3 makes it visible. INVISIBLE keeps the arrow's space in the layout.
        if(year <= mostPreYear && month <= mostPreMonth){
            preMonth.setVisibility(View.INVISIBLE);
        }else{
            preMonth.setVisibility(View.VISIBLE);
        }
        // The forward arrow is hidden when the shown month equals the current month taken in
        // create.
        if(year >= currentYear && month >= currentMonth){
            nextMonth.setVisibility(View.INVISIBLE);
        }else{
            nextMonth.setVisibility(View.VISIBLE);
        }
    }

    private void initData(){
        Map<String,String> map = new HashMap<>();
        // Without zero padding, May 2017 becomes "2017-5". The same string is sent as "month" and
        // kept to check the reply.
        final String asked = year + "-" + month;
        map.put("month",asked);
        HttpRequest request = new HttpRequest(WalletDetail.this);
        request.getWalletDetailInfo(map, new RequestCallBack<WalletDetailResult>() {
            @Override
            public void onResult(WalletDetailResult walletDetailResult, int code, String message) {
                // A reply for a month no longer shown is dropped.
                if(!asked.equals(year + "-" + month)) return;
                if(code == 1){ //请求成功
                    WalletDetail.this.sendMessage(0, walletDetailResult);
                }else if(code == 3){ //失效
                    // handMessage here has no -100 case, so this message produces no visible
                    // change.
                    WalletDetail.this.sendMessage(-100,message);
                }else{
                    WalletDetail.this.sendMessage(-1,message);
                }
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wallet_detail_pre_month:
                // Stepping back from January wraps around: 2017-1 becomes 2016-12.
                month--;
                if (month <= 0) {
                    month = 12;
                    year--;
                }
                initNextAndPre();
                monthText.setText(year + "年" + month + "月");
                initData();
                break;
            case R.id.wallet_detail_next_month:
                // Stepping forward from December wraps around: 2016-12 becomes 2017-1.
                month++;
                if(month > 12){
                    month = 1;
                    year++;
                }
                initNextAndPre();
                monthText.setText(year + "年" + month + "月");
                initData();
                break;
            default:
                break;
        }
    }

    @Override
    protected void handMessage(int what, Object obj) {
        switch (what) {
            case -1:
                // After an error the previous month's total and records stay on screen under the
                // new month's label.
                Toast.showShortToast(WalletDetail.this, obj.toString());
                break;
            case 0:
                WalletDetailResult result = (WalletDetailResult) obj;
                moneyText.setText(result.getMonthTotalPrice());
                // The list object is refilled in place because the adapter was built on it.
                // Assigning a new list would leave the adapter showing the old records.
                lists.clear();
                lists.addAll(result.getMonthDetails());
                adapter.notifyDataSetChanged();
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
