/*
 * Shows the stored messages for the current phone, leaving out any whose IMEI matches no known
 * child, and lets the user clear them all after a confirmation. onCreate builds the title bar
 * before the list, because refresh needs both the adapter and the title bar. A receiver registered
 * in onCreate and removed in onDestroy reruns refresh whenever the message-database-changed action
 * is broadcast. The title bar's right button opens the clear dialog and is hidden whenever the
 * list is empty.
 */
package com.talnelio.watch.child.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.talnelio.watch.child.R;
import com.talnelio.watch.child.adapter.MessageAdapter;
import com.talnelio.watch.child.dbs.MessageDAOImpl;
import com.talnelio.watch.child.entity.Child;
import com.talnelio.watch.child.entity.Message;
import com.talnelio.watch.child.ui.EditDialog;
import com.talnelio.watch.child.ui.TitleBar;
import com.talnelio.watch.child.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class MessageAct extends BaseAct {

    private ListView mListView;
    private MessageAdapter mAdapter;
    private List<Message> messages;
    /**
     * Reloaded from Util.getChildren on each refresh, and read by isChildDelete.
     */
    private List<Child> chilList;
    private TitleBar mTitleBar;
    private EditDialog mEditDialog;

    /**
     * Other actions are ignored; only the database-changed action triggers a reload.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (action.equals("com.talnelio.child.watch.ACTION_MESSAGE_DB_CHANGED")) {
                // 重新刷新

                refresh();
            }
        }
    };

    protected void refresh() {

        chilList = Util.getChildren(this);
        messages = new MessageDAOImpl(this).getMessages(Util.getPhone(this));
        // Walks backwards so that removing index i never shifts entries not yet checked. For
        // [A,B,C] with A and C orphaned, C goes at i=2, B stays, and A goes at i=0.
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (isChildDelete(messages.get(i).getImei())) {
                messages.remove(i);
            }
        }
        mAdapter.dataChanged(messages);

        if (messages.size() == 0) {
            mTitleBar.setRightBtnVisible(View.INVISIBLE);
        } else {
            mTitleBar.setRightBtnVisible(View.VISIBLE);
        }
    }

    /**
     * Returns true when no loaded child has this IMEI, so with an empty child list every message
     * is dropped.
     */
    private boolean isChildDelete(String imei) {
        for (int i = 0; i < chilList.size(); i++) {
            if (imei.equals(chilList.get(i).getImei())) {
                return false;
            }
        }
        return true;
    }

    private void initListView() {
        mListView = (ListView) findViewById(R.id.listView);
        // The adapter starts with an empty list, and refresh then replaces its data.
        messages = new ArrayList<Message>();
        mAdapter = new MessageAdapter(this, messages);
        mListView.setAdapter(mAdapter);

        refresh();
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);

        mTitleBar
                .setTitleAndListener(
                        getString(R.string.item_message),
                        getString(R.string.text_clear),
                        new TitleBar.OnTitleBarClickListener() {

                            @Override
                            public void onClick(boolean isBack) {
                                if (isBack) {
                                    back();
                                } else {
                                    showEdit();
                                }
                            }
                        });
    }

    /**
     * 清空数据
     */
    private void clearDatas() {

        // The screen is emptied first, then the database rows for the current phone are removed.
        messages.clear();
        mAdapter.dataChanged(messages);
        mTitleBar.setRightBtnVisible(View.INVISIBLE);

        // 清除数据库数据
        new MessageDAOImpl(this).clearMessage(Util.getPhone(this));
    }

    /**
     * 显示清空确认对话框
     */
    private void showEdit() {
        // Closes any earlier dialog, so repeated taps never stack two confirmations.
        dismissEdit();

        mEditDialog = new EditDialog(this);
        mEditDialog.createShowDialog(getString(R.string.notify_warning),
                getString(R.string.text_do_clear),
                new EditDialog.OnOKClickListener() {

                    @Override
                    public void okClick(String text) {
                        // The entered text is ignored; confirming alone clears everything.
                        clearDatas();
                    }

                    @Override
                    public void cancelClick() {

                    }
                });
        mEditDialog.show();
    }

    /**
     * 隐藏对话框
     */
    private void dismissEdit() {
        if (mEditDialog != null && mEditDialog.isShowing()) {
            mEditDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        initTitleBar();
        initListView();

        registerBroadcast();
    }

    private void registerBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.talnelio.child.watch.ACTION_MESSAGE_DB_CHANGED");
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerBroadcast in onCreate, so the receiver lives exactly as long as the
        // activity.
        unregisterReceiver(receiver);
    }
}
