/*
 * Lets a user ask for password recovery by entering a mobile number. The confirm button stays grey
 * and disabled until the text watcher sees 11 characters starting with "1". onClick checks the
 * same rule again before it shows a progress dialog and sends the packet. The reply arrives as a
 * ReturnFindPwd event on the main thread, which closes the dialog and the connection. It then
 * either shows the server's error or leaves the screen. The EventBus registration lasts from
 * onCreate to onDestroy.
 */
package com.talnelio.watch.child.app;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talnelio.watch.child.R;
import com.talnelio.watch.child.entity.ReturnFindPwd;
import com.talnelio.watch.child.ui.EditTextCleanable;
import com.talnelio.watch.child.ui.TitleBar;
import com.talnelio.watch.child.utils.NetWork;

import de.greenrobot.event.EventBus;

/**
 * Recovers a forgotten password. Nobody is logged in here, so the account's phone number goes out
 * as F_PASSWORD on a connection of its own, as RegisterAct sends REG, and the server's message
 * is shown as it comes.
 */
public class FindPasswordAct extends BaseAct implements View.OnClickListener {

    private TitleBar titleBar;
    private EditTextCleanable etPhone;
    private TextView tvNotice;
    private Button btnConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password);
        // Registration happens before init wires the button, so the reply handler exists before
        // any request can go out.
        EventBus.getDefault().register(this);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void init() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        etPhone = (EditTextCleanable) findViewById(R.id.et_phone);
        tvNotice = (TextView) findViewById(R.id.tv_notice);
        btnConfirm = (Button) findViewById(R.id.bt_confirm);
        btnConfirm.setOnClickListener(this);
        titleBar.setTitleAndListener(getString(R.string.title_find_password), null, new TitleBar.OnTitleBarClickListener() {
            @Override
            public void onClick(boolean isBack) {
                // Only the back tap acts, and any other title-bar tap is ignored.
                if (isBack)
                    back();
            }
        });
        // Enabled only while the field holds an 11-digit number starting with 1, as on RegisterAct.
        btnConfirm.setEnabled(false);
        btnConfirm.setBackgroundResource(R.color.color_grey);
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit. With 10 characters the button stays disabled, and an 11th
                // character starting with "1" enables it and turns it blue.
                String phone = s.toString();
                if (!TextUtils.isEmpty(phone) && phone.startsWith("1") && phone.length() == 11) {
                    btnConfirm.setEnabled(true);
                    btnConfirm.setBackgroundResource(R.drawable.bg_btn_blue_selector);
                } else {
                    btnConfirm.setEnabled(false);
                    btnConfirm.setBackgroundResource(R.color.color_grey);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Reply to F_PASSWORD. The connection was opened for this one request, so it is closed on
     * either outcome. Status "0" is success and goes back to the login screen.
     */
    public void onEventMainThread(ReturnFindPwd mReturn) {
        dismiss();
        // The connection is closed before the body is read, whatever the outcome.
        NetWork.newInstance().destory();
        String msg = mReturn.getBody().getMsg();
        // Any status other than "0" counts as failure, and its message goes to both the notice
        // line and a tip.
        if (!mReturn.getBody().getStatus().equals("0")) {
            tvNotice.setText(msg);
            showTip(msg);
        } else {
            // If the success message is empty, the stock success text is shown instead.
            showTip(TextUtils.isEmpty(msg) ? getString(R.string.text_find_pwd_success) : msg);
            back();
        }
    }

    @Override
    public void onClick(View v) {
        // Clears the previous notice so that an old error does not linger after a new tap.
        tvNotice.setText("");
        // The check repeats the watcher's rule, but on trimmed text.
        String phone = etPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone) || !phone.startsWith("1") || phone.length() != 11)
            tvNotice.setText(getString(R.string.text_phone_num_not_11));
        else {
            // This progress dialog stays up until onEventMainThread calls dismiss.
            showProgress(getString(R.string.text_finding_password));
            sendPacket(NetWork.getFindPasswordPacket(phone), this);
        }
    }
}
