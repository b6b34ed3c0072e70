/*
 * Lets the logged-in user change their password. onClick checks the input fields one step at a
 * time, stops at the first problem and shows it in tvNotice, and only then sends an update packet.
 * The server's answer arrives through EventBus as a ReturnUpdatePwd event on the main thread; the
 * subscription is registered in onCreate and removed in onDestroy. On success the network instance
 * is torn down, the stored password is overwritten, every open screen is finished and the login
 * screen opens, so the user has to sign in again.
 */
package com.talnelio.watch.child.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talnelio.watch.child.R;
import com.talnelio.watch.child.entity.ReturnUpdatePwd;
import com.talnelio.watch.child.ui.EditTextCleanable;
import com.talnelio.watch.child.ui.TitleBar;
import com.talnelio.watch.child.utils.AppManager;
import com.talnelio.watch.child.utils.DES;
import com.talnelio.watch.child.utils.NetWork;
import com.talnelio.watch.child.utils.SocketUtil;
import com.talnelio.watch.child.utils.Util;

import de.greenrobot.event.EventBus;

public class ChangePwdAct extends BaseAct implements View.OnClickListener {
    private EditTextCleanable etCurrentPassword, etNewPassword, etConfirmPassword;
    private Button btnConfirm;
    private TitleBar titleBar;
    private TextView tvName, tvNotice;
    /**
     * Phone number from Util.getPhone, shown as the account name. It is not passed to the update
     * packet.
     */
    private String loginID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd);
        // Registered before init so replies can be delivered. The matching unregister in onDestroy
        // stops EventBus from keeping a reference to a destroyed activity.
        EventBus.getDefault().register(this);
        init();
    }

    private void init() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        tvName = (TextView) findViewById(R.id.tv_name);
        etCurrentPassword = (EditTextCleanable) findViewById(R.id.et_current_password);
        etNewPassword = (EditTextCleanable) findViewById(R.id.et_new_password);
        etConfirmPassword = (EditTextCleanable) findViewById(R.id.et_confirm_password);
        tvNotice = (TextView) findViewById(R.id.tv_notice);
        btnConfirm = (Button) findViewById(R.id.bt_confirm);
        btnConfirm.setOnClickListener(this);

        loginID = Util.getPhone(ChangePwdAct.this);
        tvName.setText(loginID);

        titleBar.setTitleAndListener(getString(R.string.item_change_pwd), "", new TitleBar.OnTitleBarClickListener() {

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
     * EventBus calls this on the main thread for each ReturnUpdatePwd. A status of "0" means
     * success. Any other value shows the server's message and leaves the user on this screen.
     */
    public void onEventMainThread(ReturnUpdatePwd mReturn) {
        dismiss();
        if (!mReturn.getBody().getStatus().equals("0")) {
            showTip(mReturn.getBody().getMsg());
        } else {
            // On success the steps run in this order: drop the network instance, replace the saved
            // password, finish every screen through AppManager, then start LoginAct and finish
            // this screen.
            NetWork.newInstance().destory();
            // 修改成功
            Util.setPwd(this, DES.encryptDES("", DES.getKey()));
            AppManager.newInstance().finishAll();
            Intent intent = new Intent(this, LoginAct.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // The notice is cleared on every tap, so only the message from this attempt stays visible.
        tvNotice.setText("");
        // Without a network connection nothing is validated and nothing is sent.
        if (!SocketUtil.getNetWorkInfo(ChangePwdAct.this)) {
            showTip(getString(R.string.text_net_err));
        } else {
            String oldPwd = etCurrentPassword.getText().toString().trim();
            if ("".equals(oldPwd)) {
                tvNotice.setText(getResources().getString(R.string.hint_old_pwd));
            } else {
                // The old password is checked locally: it is DES-encrypted with the same key and
                // compared with the encrypted copy Util keeps, so a wrong old password never
                // produces a packet.
                String pwdOfdes = DES.encryptDES(oldPwd, DES.getKey());
                if (!pwdOfdes.equals(Util.getPwd(ChangePwdAct.this))) {
                    tvNotice.setText(getString(R.string.text_old_pwd_err));
                    etCurrentPassword.setText("");
                } else {
                    String newPwd = etNewPassword.getText().toString().trim();
                    if ("".equals(newPwd)) {
                        tvNotice.setText(getString(R.string.hint_new_pwd));
                    } else {
                        // Util.checkPassWord decides the allowed format. On failure both new
                        // fields are cleared so they are entered again together.
                        if (!Util.checkPassWord(newPwd)) {
                            tvNotice.setText(getString(R.string.text_pwd_should_be));
                            etNewPassword.setText("");
                            etConfirmPassword.setText("");
                        } else {
                            String confirmPwd = etConfirmPassword.getText().toString().trim();
                            if ("".equals(confirmPwd)) {
                                tvNotice.setText(getString(R.string.text_input__confirm_pwd_please));
                            } else {
                                if (!newPwd.equals(confirmPwd)) {
                                    tvNotice.setText(getString(R.string.text_pwds_no_same));
                                    etNewPassword.setText("");
                                    etConfirmPassword.setText("");
                                } else {
                                    // Rejects a new password equal to the old one after trimming.
                                    // For example, an old "abc123" and a new " abc123 " count as
                                    // the same.
                                    if (oldPwd.equals(newPwd)) {
                                        tvNotice.setText(getString(R.string.text_pwds_same_err));
                                        etNewPassword.setText("");
                                        etConfirmPassword.setText("");
                                    } else {
                                        showProgress(getString(R.string.text_changing_pwd));
                                        // The trimmed old and new values go to
                                        // getUpdatePasswordPacket. The progress shown here is
                                        // dismissed by onEventMainThread when the reply arrives.
                                        sendPacket(NetWork.getUpdatePasswordPacket(oldPwd, newPwd));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
