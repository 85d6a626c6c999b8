/*
 * Shows a paged message list with pull-to-refresh and load-more. Each pull sets index (reset to 1
 * or incremented) and calls initData, which shows a loading dialog and requests that page. The
 * callback posts the outcome with sendMessage under a code that handMessage switches on.
 * handMessage ends the pull, replaces or appends rows in the list the adapter reads, enables
 * load-more while pages remain, and swaps the list for the no-data text when there are no rows.
 * refresh handles heartbeat message types and passes the given HeartMessage's prompt to speech.
 */
package com.caltevan.shuttle.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.caltevan.shuttle.R;
import com.caltevan.shuttle.data.bean.HeartBeatResult;
import com.caltevan.shuttle.data.bean.MessageModel;
import com.caltevan.shuttle.data.enums.MessageType;
import com.caltevan.shuttle.service.HttpRequest;
import com.caltevan.shuttle.service.interfaces.RequestCallBack;
import com.caltevan.shuttle.ui.adapter.MessageAdapter;
import com.caltevan.shuttle.ui.widget.LoadingDialog;
import com.caltevan.shuttle.ui.widget.XListView;
import com.caltevan.shuttle.util.LogPrint;
import com.caltevan.shuttle.util.Toast;
import com.caltevan.shuttle.util.WindowUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageList extends BaseActivity {

    @Bind(R.id.list_message)
    XListView listView;
    /**
     * Rows shown by the adapter. The same list object is passed to MessageAdapter, so handMessage
     * clears or appends to it and then calls notifyDataSetChanged rather than replacing it.
     */
    private List<MessageModel> list = new ArrayList<>();
    private MessageAdapter adapter;

    @Bind(R.id.list_message_no_data)
    TextView noData;
    /**
     * Page number sent as pageNum, starting at 1. onRefresh resets it to 1 and onLoadMore
     * increments it before initData runs, so handMessage reads it to tell a refresh from a
     * load-more.
     */
    private int index = 1;
    private int pageSize = 10;
    private LoadingDialog dialog;

    @Override
    protected void create(Bundle savedInstanceState) {
        setContentView(R.layout.list_message);
        ButterKnife.bind(this);
        WindowUtil.initStatusBar(this);
        startHeartbeat();
        currentClassName = MessageList.class.getName();
        adapter = new MessageAdapter(this, list);
        listView.setAdapter(adapter);
        listView.setDividerHeight(0);
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                index = 1;
                initData();
            }

            @Override
            public void onLoadMore() {
                index++;
                initData();
            }
        });
        initData();
    }

    private void initData() {
        // One dialog is made on the first load and reused for every later page.
        if (dialog == null)
            dialog = new LoadingDialog(this);
        dialog.showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("pageNum", String.valueOf(index));
        map.put("pageSize", String.valueOf(pageSize));
        // Result codes map to handler codes: 1 posts 0 with the result, 3 posts -100, and any
        // other code posts -1 with the failure text.
        new HttpRequest(this).getMessageList(map, new RequestCallBack<MessageModel.MessageResult>() {
            @Override
            public void onResult(MessageModel.MessageResult messageModels, int code, String failureMsg) {
                if (code == 1) {
                    sendMessage(0, messageModels);
                } else if (code == 3) {
                    // logged in elsewhere
                    sendMessage(-100, failureMsg);
                } else {
                    sendMessage(-1, failureMsg);
                }
            }
        });
    }


    @Override
    protected void handMessage(int what, Object msg) {
        // The dialog is dismissed before the switch, so it closes for every code, including -100,
        // which this switch does not handle.
        if (dialog != null)
            dialog.dismissLoading();
        switch (what) {
            case -1:
                // The pull ends, and a failed later page is asked for again at the next load-more.
                if (index == 1) {
                    listView.stopRefresh();
                } else {
                    listView.stopLoadMore();
                    index--;
                }
                Toast.showShortToast(MessageList.this, msg.toString());
                break;
            case 0:
                // Page 1 clears the old rows first, so a refresh replaces the list while later
                // pages append to it.
                if (index == 1) {
                    listView.stopRefresh();
                    list.clear();
                } else {
                    listView.stopLoadMore();
                }
                MessageModel.MessageResult result = (MessageModel.MessageResult) msg;
                MessageModel.Message message = result != null ? result.getMsgInfo() : null;
                // A null result, body or list, or an empty list, shows the no-data text and hides
                // the list when no rows are shown. The adapter is not notified on this path.
                if (result == null || message == null || message.getList() == null || message.getList().size() <= 0) {
                    if (list.size() == 0) {
                        noData.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                    break;
                }
                // The total page count arrives as a string. When it equals the page just loaded,
                // load-more is turned off; for example, pages "3" with index 3. A non-numeric
                // value makes parseInt throw NumberFormatException.
                if (Integer.parseInt(message.getPages()) == index) {
                    listView.setPullLoadEnable(false);
                } else {
                    listView.setPullLoadEnable(true);
                }
                list.addAll(message.getList());
                if (list.size() == 0) {
                    noData.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                } else {
                    noData.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void refresh(MessageType messageType, Object object) {
        // Only TAKE_ORDER_SUCCESS acts, by calling startMain. Every type then falls through to
        // reading the prompt, so object must be a non-null HeartMessage.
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
    protected void onNewIntent(Intent intent) {
        LogPrint.e(MessageList.class.getSimpleName(), "onNewIntent");
        super.onNewIntent(intent);
    }
}
