/*
 * Screen that loads a list of articles with getShuttleAboutInfo and opens the tapped article's
 * title and HTML URL through IntentUtil.startWeb. create inflates and binds the views, starts the
 * heartbeat, attaches PandaListAdapter to the shared list and starts the load. The request
 * callback forwards its outcome with sendMessage and a what code, and handMessage hides the
 * loading dialog and then shows an error toast or refills the list. refresh acts on MessageType
 * values and speaks each message's prompt.
 */
package com.caltevan.shuttle.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.caltevan.shuttle.R;
import com.caltevan.shuttle.data.bean.HeartBeatResult;
import com.caltevan.shuttle.data.bean.WebData;
import com.caltevan.shuttle.data.enums.MessageType;
import com.caltevan.shuttle.service.HttpRequest;
import com.caltevan.shuttle.service.interfaces.RequestCallBack;
import com.caltevan.shuttle.ui.adapter.PandaListAdapter;
import com.caltevan.shuttle.ui.widget.LoadingDialog;
import com.caltevan.shuttle.util.IntentUtil;
import com.caltevan.shuttle.util.Toast;
import com.caltevan.shuttle.util.WindowUtil;

import java.util.ArrayList;
import java.util.List;

public class AboutPanda extends BaseActivity implements View.OnClickListener {

    @Bind(R.id.about_panda_list_view)
    ListView listViewPanda;

    private PandaListAdapter adapter;
    List<WebData> list = new ArrayList<>();
    private LoadingDialog dialog;

    @Override
    protected void create(Bundle savedInstanceState) {
        // The layout must be inflated before ButterKnife.bind, which looks up listViewPanda in it;
        // binding first would fail the required-view lookup.
        setContentView(R.layout.activity_about_panda);
        ButterKnife.bind(this);
        WindowUtil.initStatusBar(this, R.color.title);
        startHeartbeat();
        currentClassName = AboutPanda.class.getName();

        // The adapter receives the same list object that handMessage later clears and refills in
        // place, so list must never be reassigned.
        adapter = new PandaListAdapter(this, list);
        listViewPanda.setAdapter(adapter);

        initData();
        listViewPanda.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the row id cast to int as the index, not position; the size check then
                // skips out-of-range ids, for example id 5 with 3 items does nothing.
                final int index = (int) id;
                if (index < list.size()) {
                    IntentUtil.startWeb(AboutPanda.this, list.get(index).getTitle(),
                            list.get(index).getHtmlUrl());
                }
            }
        });
    }

    private void initData() {
        // Created lazily and reused, so repeated loads share one dialog.
        if (dialog == null) {
            dialog = new LoadingDialog(this);
        }
        dialog.showLoading();
        new HttpRequest(this).getShuttleAboutInfo(new RequestCallBack<WebData.WebDataResult>() {
            @Override
            public void onResult(WebData.WebDataResult result, int code, String erro) {
                // Code 1 is the only success. Code 3 is forwarded as -100, which BaseActivity handles
                // by opening Login.
                if (code == 1) {
                    sendMessage(0, result);
                } else if (code == 3) {
                    sendMessage(-100, erro);
                } else {
                    sendMessage(-1, erro);
                }
            }
        });
    }

    @Override
    protected void handMessage(int what, Object msg) {
        // Dismisses the dialog for every what, including -100, which this switch otherwise
        // ignores.
        if (dialog != null) {
            dialog.dismissLoading();
        }
        switch (what) {
            case -1:
                Toast.showShortToast(this, msg.toString());
                break;
            case 0:
                // This cast holds because only the code-1 branch sends what 0, and that branch
                // carries the WebDataResult.
                WebData.WebDataResult result = (WebData.WebDataResult) msg;
                // Clearing before addAll replaces the old rows, so a repeated load does not
                // duplicate entries.
                list.clear();
                list.addAll(result.getData());
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void refresh(MessageType type, Object data) {

        // Types are compared by getValue strings, not by identity; only TAKE_ORDER_SUCCESS has an
        // action.
        if (type.getValue().equals(MessageType.TAKE_ORDER_FAILED.getValue())) {

        } else if (type.getValue().equals(MessageType.TAKE_ORDER_SUCCESS.getValue())) {
            startMain();
        } else if (type.getValue().equals(MessageType.CHANGE_ORDER_SUCCESS.getValue())) {

        } else if (type.getValue().equals(MessageType.CHANGE_ORDER_FAILED.getValue())) {

        }
        // Runs for every type, so data must be a HeartBeatResult.HeartMessage: any other type
        // throws ClassCastException and null throws NullPointerException.
        speech(((HeartBeatResult.HeartMessage) data).getPrompt());
    }


}
