/*
 * Runs the login screen: it checks a phone number and password, stores them with the password
 * DES-encrypted, sends a login packet, and waits for the server reply to arrive as an EventBus
 * event. onCreate registers for events and wires the views in init. onResume either opens HomeAct
 * when NetWork already reports a login, or replays a login click when remembered credentials
 * exist. On success, onEventMainThread stores children, settings, places, fences and latest data
 * on a background thread before opening HomeAct.
 */
package com.talnelio.watch.child.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.testin.agent.TestinAgent;
import com.talnelio.watch.child.R;
import com.talnelio.watch.child.dbs.ChildDAOImpl;
import com.talnelio.watch.child.dbs.FenceAreaDAOImpl;
import com.talnelio.watch.child.dbs.LocMarkDAOImpl;
import com.talnelio.watch.child.dbs.SetDAOImpl;
import com.talnelio.watch.child.dbs.TldDataDAOImpl;
import com.talnelio.watch.child.entity.Child;
import com.talnelio.watch.child.entity.LoginChild;
import com.talnelio.watch.child.entity.ReturnLogin;
import com.talnelio.watch.child.entity.TldData;
import com.talnelio.watch.child.service.MyIntentService;
import com.talnelio.watch.child.service.MyNetService;
import com.talnelio.watch.child.ui.CircleImageDrawable;
import com.talnelio.watch.child.ui.EditTextCleanable;
import com.talnelio.watch.child.utils.DES;
import com.talnelio.watch.child.utils.FileUtil;
import com.talnelio.watch.child.utils.Log;
import com.talnelio.watch.child.utils.NetWork;
import com.talnelio.watch.child.utils.SPUtil;
import com.talnelio.watch.child.utils.Util;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class LoginAct extends BaseAct implements View.OnClickListener {

    private static final String TAG = "LoginAct";
    private ImageView ivHead;
    /**
     * etIP and etPort are filled from the serverIP and serverPort preferences, and onClick writes
     * them back on every click it handles.
     */
    private EditTextCleanable etPhone, etPassword, etIP, etPort;
    private TextView tvNotice;
    /**
     * tvAMap and tvGoogle act as a two-way radio pair, shown by swapping the checked and unchecked
     * drawables on their left side.
     */
    private TextView tvAMap, tvGoogle;
    private LinearLayout llMaps;

    /**
     * Disabled until the phone text is valid; onResume may also trigger it in code with
     * callOnClick.
     */
    private Button btLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        TestinAgent.init(this, "YOUR_TESTIN_APP_KEY", "find bugs");
        // Lets onEventMainThread receive ReturnLogin events; onDestroy unregisters to match.
        EventBus.getDefault().register(this);

        // init must run before onResume, which needs btLogin to be set.
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // When isKot is true, both automatic paths below are skipped; onClickLogin sets it back to
        // false.
        boolean isKot = SPUtil.getBoolean(this, "isKot");
        if (isKot) {
            return;
        }

        // Already logged in: keep the network service running and skip the form entirely.
        if (NetWork.newInstance().isLogined()) {
            Log.d("info", "已登录，直接跳转主界面");
            Intent service = new Intent(this, MyNetService.class);
            startService(service);
            go2PageActivity();
        } else {

            String phone = Util.getPhone(this);
            String pwd = Util.getPwd(this);
            // The stored password is encrypted, so it is decrypted here only to check that one was
            // remembered.
            pwd = DES.decryptDES(pwd, DES.getKey());

            if (!TextUtils.isEmpty(phone)
                    && !TextUtils.isEmpty(pwd)) {

                // Replays the normal click, so onClickLogin still checks the stored values before
                // sending anything.
                btLogin.callOnClick();
                Log.d("已经记住了用户名密码，直接点击登录");
            }
        }
    }

    private void init() {

        ivHead = (ImageView) findViewById(R.id.iv_head);

        etPhone = (EditTextCleanable) findViewById(R.id.et_phone);
        etPassword = (EditTextCleanable) findViewById(R.id.et_password);
        tvNotice = (TextView) findViewById(R.id.tv_notice);
        tvAMap = (TextView) findViewById(R.id.tvAMap);
        tvGoogle = (TextView) findViewById(R.id.tvGoogle);
        btLogin = (Button) findViewById(R.id.bt_login);

        llMaps = (LinearLayout) findViewById(R.id.llMaps);

        etIP = (EditTextCleanable) findViewById(R.id.etIP);
        etPort = (EditTextCleanable) findViewById(R.id.etPort);
        etIP.setText(SPUtil.getString(this, "serverIP"));
        etPort.setText(SPUtil.getString(this, "serverPort"));

        btLogin.setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        findViewById(R.id.tv_forget_password).setOnClickListener(this);
        tvAMap.setOnClickListener(this);
        tvGoogle.setOnClickListener(this);

        // A stored 0 marks tvAMap as chosen and any other value marks tvGoogle; onClick stores 0
        // or 1 when the user picks one.
        int mapType = SPUtil.getInt(this, "mapType");
        if (mapType == 0) {
            tvAMap.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.radio_checked), null, null, null);
            tvGoogle.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.radio_unchecked), null, null, null);
        } else {
            tvAMap.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.radio_unchecked), null, null, null);
            tvGoogle.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.radio_checked), null, null, null);
        }

        // Start disabled; the watcher below enables the button once the phone text passes the
        // check.
        btLogin.setEnabled(false);
        btLogin.setBackgroundResource(R.color.color_grey);

        etPhone.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                String phone = s.toString();
                // Same phone rule as onClickLogin, but on untrimmed text: "1" followed by ten more
                // characters enables the button, while ten characters or a leading "2" grey it
                // out. Only the first character and the length are checked.
                if(!TextUtils.isEmpty(phone) && phone.startsWith("1") && phone.length() == 11){
                    btLogin.setEnabled(true);
                    btLogin.setBackgroundResource(R.drawable.bg_btn_blue_selector);
                }else{
                    btLogin.setEnabled(false);
                    btLogin.setBackgroundResource(R.color.color_grey);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The saved phone is set after the watcher is attached, so restoring a valid number fires
        // onTextChanged and enables the button.
        etPhone.setText(Util.getPhone(this));
        etPassword.setText(DES.decryptDES(Util.getPwd(this), DES.getKey()));
        Child child = Util.getCurrentChild(this);
        // The bundled default image is used unless the current child has a non-zero avatar ID and
        // BitmapFactory decodes its file, which returns null when decoding fails.
        Bitmap head = BitmapFactory.decodeResource(getResources(), R.drawable.share_male);
        if (child != null && child.getAvatarPicID() != null && 0 != child.getAvatarPicID()) {
            Bitmap bitmap = BitmapFactory.decodeFile(FileUtil.getHeadFilePath(this, child.getAvatarPicID()));
            if (bitmap != null) {
                head = bitmap;
            }
        }

        ivHead.setImageDrawable(new CircleImageDrawable(head));
    }

    // 收到登录包
    public void onEventMainThread(ReturnLogin mReturn) {
        Log.d("onEventMainThread");

        // Any status other than "0" counts as a rejection: the remembered password is overwritten
        // with an encrypted empty string, progress is closed, and the server's message is shown.
        if (!mReturn.getBody().getStatus().equals("0")) {
            Util.setPwd(this, DES.encryptDES("", DES.getKey()));
            dismiss();
            showTip(mReturn.getBody().getMsg());
            return;
        }

        // 数据库操作放在异步线程
        Observable.just(mReturn).observeOn(Schedulers.newThread()).map(new Func1<ReturnLogin, String>() {
            @Override
            public String call(ReturnLogin mReturn) {
                // Children are replaced only when the reply lists at least one, which also keeps
                // children.get(0) below in range.
                if (mReturn.getBody().getChildrens() != null
                        && mReturn.getBody().getChildrens().size() > 0) {

                    // This is the phone that onClickLogin saved before the packet was sent.
                    String loginID = Util.getPhone(LoginAct.this);
                    List<LoginChild> loginChilds = mReturn.getBody().getChildrens();
                    List<Child> children = new ArrayList<Child>();
                    LoginChild loginChild;
                    Child child;

                    for (int i = 0; i < loginChilds.size(); i++) {
                        loginChild = loginChilds.get(i);
                        child = new Child(loginChild.getChildrenID(),
                                loginChild.getChildrenName(), loginChild.getHeight(), loginChild.getWeight(),
                                loginChild.getGender(), loginChild.getAvatarPicID(), loginChild.getMarkPicID(),
                                loginChild.getRelationShip(), loginChild.getRelationShipPic(),
                                loginChild.getBirthDay(), loginChild.getMobile(), loginChild.getDialbackMobile(),
                                loginChild.getImei());

                        // 登录ID统一为手机号
                        child.settLoginID(loginID);

                        children.add(child);
                    }

                    // Uses Child's natural ordering; whatever sorts first becomes the current
                    // child below.
                    Collections.sort(children);

                    ChildDAOImpl cDAO = new ChildDAOImpl(LoginAct.this);
                    // 以手机号为单位，把同伴数据入库
                    cDAO.updateChilds(Util.getPhone(LoginAct.this), children);
                    // 放到内存cache
                    Util.setChildren(children);
                    // 设置当前同伴为排序后的第一个
                    Util.setCurrentChild(children.get(0));
                }

                // cfgVer and the heartbeat period are stored on every accepted login, even when
                // all the lists are empty.
                SPUtil.put(LoginAct.this, "cfgVer", mReturn.getBody().getCfgVer());

                // set心跳包间隔
                NetWork.newInstance().setHeatPeriod(
                        mReturn.getBody().getBeatPeriod());
                // 下发的用户参数
                if (mReturn.getBody().getParameters() != null && mReturn.getBody().getParameters().size() > 0) {
                    SetDAOImpl setDAO = new SetDAOImpl(LoginAct.this);
                    setDAO.updateSets(mReturn.getBody().getParameters());
                }

                // 下发的常用位置
                if (mReturn.getBody().getLocMarks() != null
                        && mReturn.getBody().getLocMarks().size() > 0) {

                    LocMarkDAOImpl lDao = new LocMarkDAOImpl(LoginAct.this);
                    lDao.updateLocMarks(mReturn.getBody().getLocMarks());
                }

                // 下发的电子围栏
                if (mReturn.getBody().getFenceAreas() != null
                        && mReturn.getBody().getFenceAreas().size() > 0) {

                    String loginID = Util.getPhone(LoginAct.this);
                    FenceAreaDAOImpl faDao = new FenceAreaDAOImpl(LoginAct.this);
                    faDao.updateFenceArea(loginID, mReturn.getBody().getFenceAreas());
                }

                if (mReturn.getBody().getLatestDatas() != null
                        && mReturn.getBody().getLatestDatas().size() > 0) {

                    // 把TldData入库
                    List<TldData> tldDatas = mReturn.getBody().getLatestDatas();

                    TldDataDAOImpl tldDao = new TldDataDAOImpl(LoginAct.this);
                    tldDao.updateTldData(tldDatas);
                    // Exceptions while caching or starting services are caught and printed here,
                    // so they never reach the error handler and login still moves on to HomeAct.
                    try {
                        for (int i = 0; i < tldDatas.size(); i++) {
                            // Entries that share an IMEI overwrite each other in Util.tldDataMap,
                            // so the last one wins.
                            TldData tldData = tldDatas.get(i);
                            // 放入到cache中
                            Util.tldDataMap.put(tldData.getImei(), tldData);

                            // Starts MyIntentService once per TldData entry.
                            startIntentService(tldData);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Log.d("threadid=" + Thread.currentThread().getId());
                // The emitted value is unused; the subscriber only needs the signal to move on.
                return null;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        Log.d("threadid=" + Thread.currentThread().getId());
                        // Reached only when every storage step finished without an uncaught
                        // exception.
                        go2PageActivity();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        // Any exception thrown from the map step arrives here, so the user sees a
                        // generic failure and stays on the form.
                        dismiss();
                        showTip(getString(R.string.text_login_failed));
                    }
                });
    }

    /**
     * Passes one TldData to MyIntentService as a Serializable extra under "tldData". It is called
     * from the background map thread.
     */
    private void startIntentService(TldData tldData) {
        Intent service = new Intent(this, MyIntentService.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("tldData", tldData);
        service.putExtras(bundle);
        startService(service);
    }

    // 进主页
    private void go2PageActivity() {
        Intent intent = new Intent(this, HomeAct.class);

        startActivity(intent);
        // finish removes the login screen, so backing out of HomeAct does not return here.
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 把保存的账号密码填充到登录界面
        if (requestCode == 0 && resultCode == RESULT_OK) {
            // Request code 0 is the one onClickRegister uses, so after a successful register
            // screen the form is refilled from the stored phone and password.
            etPhone.setText(Util.getPhone(this));
            etPassword.setText(DES.decryptDES(Util.getPwd(this), DES.getKey()));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
        // Closes any progress still showing, including when a successful login finishes the
        // activity.
        dismiss();
    }

    @Override
    public void onClick(View v) {
        // Login, register and find-password all open a connection to the server typed here.
        SPUtil.put(this, "serverIP", etIP.getText().toString().trim());
        SPUtil.put(this, "serverPort", etPort.getText().toString().trim());
        int id = v.getId();
        if (id == R.id.bt_login) {
            onClickLogin();
        } else if (id == R.id.tv_register) {
            onClickRegister();
        } else if (id == R.id.tv_forget_password) {
            onClickForgetPassword();
        } else if (id == R.id.tvAMap) {
            // 选择高德地图
            SPUtil.put(this, "mapType", 0);
            tvAMap.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.radio_checked), null, null, null);
            tvGoogle.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.radio_unchecked), null, null, null);
        } else if (id == R.id.tvGoogle) {
            // 选择google地图
            SPUtil.put(this, "mapType", 1);
            tvAMap.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.radio_unchecked), null, null, null);
            tvGoogle.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.radio_checked), null, null, null);
        }
    }

    private void onClickForgetPassword() {
        Intent intent = new Intent(this, FindPasswordAct.class);
        startActivity(intent);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    private void onClickRegister() {
        Intent intent = new Intent(this, RegisterAct.class);
        // Request code 0 links the result back to onActivityResult.
        startActivityForResult(intent, 0);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    private void onClickLogin() {

        // Clear the previous message so only the current check's error shows.
        tvNotice.setText("");

        String phone = etPhone.getText().toString().trim();
        // The phone is checked again on trimmed text, because this method can run from onResume
        // without any typing.
        if (TextUtils.isEmpty(phone) || !phone.startsWith("1") || phone.length() != 11) {
            tvNotice.setText(getString(R.string.text_phone_num_not_11));
            return;
        }

        String password = etPassword.getText().toString().trim();
        // The trimmed password must be 6 to 16 characters inclusive: 5 fails, and both 6 and 16
        // pass.
        if (TextUtils.isEmpty(password) || password.length() < 6 || password.length() > 16) {
            tvNotice.setText(getString(R.string.text_password_error));
            return;
        }

        // Clearing isKot turns the automatic paths in onResume back on for later visits.
        SPUtil.put(this, "isKot", false);

        // Saved before sending, so the reply handler reads this phone as the login ID for children
        // and fences.
        Util.setPhone(this, phone);
        Util.setPwd(this, DES.encryptDES(password, DES.getKey()));

        // The reply comes back later as a ReturnLogin event handled by onEventMainThread.
        sendPacket(NetWork.getLoginPacket(this), this.getApplicationContext());

        Intent service = new Intent(this, MyNetService.class);
        // The same service that onResume starts for a session that is already logged in.
        startService(service);
        // 等待登录返回
        showProgress(getString(R.string.text_logining));
    }
}
