/*
 * Lets a user send written feedback, with optional contact details. Submitting needs non-empty
 * text and a network connection according to SocketUtil.getNetWorkInfo, and a progress dialog
 * covers the wait. The ReturnCreateFDB reply comes on the main thread through EventBus, which is
 * registered from onCreate to onDestroy.
 */
package com.talnelio.watch.child.app;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.talnelio.watch.child.R;
import com.talnelio.watch.child.entity.ReturnCreateFDB;
import com.talnelio.watch.child.ui.EditTextCleanable;
import com.talnelio.watch.child.ui.TitleBar;
import com.talnelio.watch.child.utils.NetWork;
import com.talnelio.watch.child.utils.SocketUtil;

import de.greenrobot.event.EventBus;

/**
 * Feedback form: the text and an optional way to reach the sender go to the server as C_FDB.
 */
public class InfoBackAct extends BaseAct implements View.OnClickListener {
    private TitleBar titleBar;
    private EditText etContent;
    private EditTextCleanable etContact;
    private Button btnSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_back);
        // Registered before the submit button is wired, so the reply can always reach
        // onEventMainThread.
        EventBus.getDefault().register(this);
        init();
    }

    private void init() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        etContent = (EditText) findViewById(R.id.et_content);
        etContact = (EditTextCleanable) findViewById(R.id.et_contact);
        btnSubmit = (Button) findViewById(R.id.bt_submit);
        btnSubmit.setOnClickListener(this);

        titleBar.setTitleAndListener(getString(R.string.title_feedback), null, new TitleBar.OnTitleBarClickListener() {
            @Override
            public void onClick(boolean isBack) {
                if (isBack) {
                    back();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reply to C_FDB. Status "0" means the feedback was kept; the form then closes. Otherwise the
     * server's message is shown and the text stays for another try.
     */
    public void onEventMainThread(ReturnCreateFDB mReturn) {
        // Closes the progress dialog on both outcomes.
        dismiss();
        if (!mReturn.getBody().getStatus().equals("0")) {
            showTip(mReturn.getBody().getMsg());
        } else {
            showTip(getString(R.string.text_feedback_success));
            back();
        }
    }

    @Override
    public void onClick(View v) {
        // Both fields are trimmed, so text made only of spaces counts as empty.
        String content = etContent.getText().toString().trim();
        String contact = etContact.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            showTip(getString(R.string.text_feedback_empty));
        } else if (!SocketUtil.getNetWorkInfo(this)) {
            showTip(getString(R.string.text_net_err));
        } else {
            showProgress(getString(R.string.text_feedback_sending));
            // The contact is sent even when empty. The dialog stays until the reply's handler
            // calls dismiss.
            sendPacket(NetWork.getCreateFeedbackPacket(content, contact));
        }
    }
}
