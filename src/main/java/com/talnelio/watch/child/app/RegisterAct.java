/*
 * Collects a phone number, password and email for a new account, checks them, and on success sends
 * a register packet and waits for the matching ReturnRegister event on the EventBus. The create
 * button is enabled only while the phone field holds 11 characters starting with "1". onClick
 * repeats that check on the trimmed values and adds password length and email checks. A status of
 * "0" in the reply closes the screen with RESULT_OK; any other status shows the server's message.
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
import com.talnelio.watch.child.entity.MyPacket;
import com.talnelio.watch.child.entity.ReturnRegister;
import com.talnelio.watch.child.ui.EditTextCleanable;
import com.talnelio.watch.child.ui.TitleBar;
import com.talnelio.watch.child.utils.DES;
import com.talnelio.watch.child.utils.NetWork;
import com.talnelio.watch.child.utils.Util;

import de.greenrobot.event.EventBus;

public class RegisterAct extends BaseAct implements View.OnClickListener {

	private TitleBar titleBar;
	private EditTextCleanable etPhone;
	private EditTextCleanable etEmail;
	private EditTextCleanable etPassword;
	private TextView tvNotice;
	private Button btnCreateAndLogin;

	/** 初始化 **/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// Registering is what lets onEventMainThread receive ReturnRegister; onDestroy unregisters
		// so the bus drops its reference to this activity.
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
		etPassword = (EditTextCleanable) findViewById(R.id.et_password);
		etEmail = (EditTextCleanable) findViewById(R.id.et_email);
		tvNotice = (TextView) findViewById(R.id.tv_notice);
		btnCreateAndLogin = (Button) findViewById(R.id.bt_create_login);
		btnCreateAndLogin.setOnClickListener(this);
		titleBar.setTitleAndListener(getString(R.string.text_register_account), null, new TitleBar.OnTitleBarClickListener() {
			@Override
			public void onClick(boolean isBack) {
				if (isBack)
					back();
			}
		});
		// The button starts disabled and grey because the phone field starts empty; only the
		// watcher below enables it again.
		btnCreateAndLogin.setEnabled(false);
		btnCreateAndLogin.setBackgroundResource(R.color.color_grey);
		etPhone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String phone = s.toString();
				// Runs on the untrimmed text at every edit, e.g. "13800138000" (11 chars, leading
				// "1") enables the button and deleting one digit disables it.
				if (!TextUtils.isEmpty(phone) && phone.startsWith("1") && phone.length() == 11) {
					btnCreateAndLogin.setEnabled(true);
					btnCreateAndLogin.setBackgroundResource(R.drawable.bg_btn_blue_selector);
				} else {
					btnCreateAndLogin.setEnabled(false);
					btnCreateAndLogin.setBackgroundResource(R.color.color_grey);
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

	/** 注册返回协议 **/
	public void onEventMainThread(ReturnRegister mReturn) {
		// Hides the progress shown by registerAccount before either outcome is handled.
		dismiss();
		if (!mReturn.getBody().getStatus().equals("0")) {
			showTip(mReturn.getBody().getMsg());
		} else {
			showTip(getString(R.string.text_register_success));
			// On success the shared NetWork instance is torn down before the screen closes.
			NetWork.newInstance().destory();
			registerSuccess();
		}
	}

	private void registerSuccess() {
		setResult(RESULT_OK);
		back();
	}

	/**
	 * Phone, DES-encrypted password and email are stored locally before the request is sent, so
	 * they remain stored even when the server rejects the registration; the packet itself is built
	 * from the unencrypted password.
	 */
	private void registerAccount(String phone, String password, String email) {
		Util.setPhone(this, phone);
		Util.setPwd(this, DES.encryptDES(password, DES.getKey()));
		Util.setEmail(this, email);
		showProgress(getString(R.string.text_registering));

		MyPacket pkg = NetWork.getRegisterPacket(phone, password, email);
		sendPacket(pkg, this);
	}

	@Override
	public void onClick(View v) {
		// Clears any earlier error so that only the first failing check below is shown.
		tvNotice.setText("");
		String phone = etPhone.getText().toString().trim();
		String password = etPassword.getText().toString().trim();
		String email = etEmail.getText().toString().trim();
		// Checks run phone, then password (trimmed length 6 to 16 inclusive), then email, and stop
		// at the first failure. For example, password "12345" shows text_password_error even if
		// the email is also invalid.
		if (TextUtils.isEmpty(phone) || !phone.startsWith("1") || phone.length() != 11)// 不是手机号
			tvNotice.setText(getString(R.string.text_phone_num_not_11));
		else if (TextUtils.isEmpty(password) || password.length() < 6 || password.length() > 16)// 密码不是6~16位
			tvNotice.setText(getString(R.string.text_password_error));
		else if (!Util.isEmail(email))
			tvNotice.setText(getString(R.string.text_email_err));
		else
			registerAccount(phone, password, email);
	}
}
