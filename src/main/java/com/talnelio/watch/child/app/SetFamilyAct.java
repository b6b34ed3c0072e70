/*
 * Edits the eight family phone numbers stored on the current child's watch. init sends a query for
 * the numbers, then fills the eight fields from the local cache. A query reply overwrites the
 * cache and fills the fields again. submit packs the fields into FamilyNumber entries with seq 0
 * to 7, keeps their JSON in fmsJson and sends a set packet. The cache is written only when the set
 * reply reports success, and both replies come through the EventBus registration made in onCreate.
 */
package com.talnelio.watch.child.app;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.talnelio.watch.child.R;
import com.talnelio.watch.child.dbs.FamilyDAOImpl;
import com.talnelio.watch.child.entity.Child;
import com.talnelio.watch.child.entity.FamilyNumber;
import com.talnelio.watch.child.entity.ReturnQueryFM;
import com.talnelio.watch.child.entity.ReturnSetFM;
import com.talnelio.watch.child.ui.EditTextCleanable;
import com.talnelio.watch.child.ui.TitleBar;
import com.talnelio.watch.child.utils.Log;
import com.talnelio.watch.child.utils.NetWork;
import com.talnelio.watch.child.utils.Util;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SetFamilyAct extends BaseAct {
    private static final String TAG = "SetFamilyAct";
    private TitleBar titleBar;
    /**
     * One field per slot, in the same order as FamilyNumber seq 0 to 7.
     */
    private EditTextCleanable
            etOne,
            etTwo,
            etThree,
            etFour,
            etFive,
            etSix,
            etSeven,
            etEight;
    private List<FamilyNumber> fms;
    private Child child;
    /**
     * JSON of the last submitted list; it is written to the cache only after the server confirms
     * the set.
     */
    private String fmsJson;

    /**
     * Handles the set reply: a status other than "0" shows the server message and keeps the
     * screen; on success the submitted JSON is cached under the child's IMEI and the screen
     * closes.
     */
    public void onEventMainThread(ReturnSetFM mReturn) {
        dismiss();
        if (!mReturn.getBody().getStatus().equals("0")) {
            showTip(mReturn.getBody().getMsg());
            return;
        } else {
            showTip(getString(R.string.text_reset_family_no));
            new FamilyDAOImpl(this).updateOrInsert(child.getImei(),fmsJson);
            back();
        }
    }

    /**
     * On success the cache is keyed by the IMEI in the reply body, not by the current child's
     * IMEI, before the fields are refilled.
     */
    public void onEventMainThread(ReturnQueryFM mReturn) {
        Log.d(TAG, "ReturnQueryFM");
        if (!mReturn.getBody().getStatus().equals("0")) {
            showTip(mReturn.getBody().getMsg());
            return;
        } else {
            new FamilyDAOImpl(this).updateOrInsert(mReturn.getBody().getImei(), JSON.toJSONString(mReturn.getBody().getFms()));
            refreshData();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_family_num);
        EventBus.getDefault().register(this);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The query goes out before the views are looked up; the fields first show cached numbers, and
     * the reply refills them once it has been cached.
     */
    private void init() {
        child = Util.getCurrentChild(this);
        sendPacket(NetWork.getQueryFamilyNumberPacket(child.getImei()));

        titleBar = (TitleBar) findViewById(R.id.titleBar);
        etOne = (EditTextCleanable) findViewById(R.id.et_one);
        etTwo = (EditTextCleanable) findViewById(R.id.et_two);
        etThree = (EditTextCleanable) findViewById(R.id.et_three);
        etFour = (EditTextCleanable) findViewById(R.id.et_four);
        etFive = (EditTextCleanable) findViewById(R.id.et_five);
        etSix = (EditTextCleanable) findViewById(R.id.et_six);
        etSeven = (EditTextCleanable) findViewById(R.id.et_seven);
        etEight = (EditTextCleanable) findViewById(R.id.et_eight);
        initTitleBar();
        refreshData();
    }

    private void initTitleBar() {
        titleBar.setTitleAndListener(getString(R.string.item_family_no),
                getString(R.string.text_submit), new TitleBar.OnTitleBarClickListener() {
                    @Override
                    public void onClick(boolean isBack) {
                        if (isBack) {
                            back();
                        } else {
                            submit();
                        }
                    }
                });
    }

    /**
     * Every field is sent, empty ones as blank numbers, so the set packet always carries eight
     * entries in seq order.
     */
    protected void submit() {
        String
                phone1 = etOne.getText().toString().trim(),
                phone2 = etTwo.getText().toString().trim(),
                phone3 = etThree.getText().toString().trim(),
                phone4 = etFour.getText().toString().trim(),
                phone5 = etFive.getText().toString().trim(),
                phone6 = etSix.getText().toString().trim(),
                phone7 = etSeven.getText().toString().trim(),
                phone8 = etEight.getText().toString().trim();
        fms = new ArrayList<>();
        fms.add(new FamilyNumber(0, phone1));
        fms.add(new FamilyNumber(1, phone2));
        fms.add(new FamilyNumber(2, phone3));
        fms.add(new FamilyNumber(3, phone4));
        fms.add(new FamilyNumber(4, phone5));
        fms.add(new FamilyNumber(5, phone6));
        fms.add(new FamilyNumber(6, phone7));
        fms.add(new FamilyNumber(7, phone8));

        fmsJson = JSON.toJSONString(fms);
        sendPacket(NetWork.getSetFamilyNumberPacket(child.getImei(), fms));
        showProgress(getString(R.string.text_submit_family_nums));
    }

    /**
     * Each cached entry goes into the field that matches its seq; a seq outside 0 to 7 is ignored,
     * and fields with no entry keep their current text.
     */
    private void refreshData() {
        fms = new FamilyDAOImpl(this).getFamilyStr(child.getImei());
        for (FamilyNumber familyNumber : fms) {
            if (familyNumber.getSeq() == 0) {
                etOne.setText(familyNumber.getMobile());
            } else if (familyNumber.getSeq() == 1) {
                etTwo.setText(familyNumber.getMobile());
            } else if (familyNumber.getSeq() == 2) {
                etThree.setText(familyNumber.getMobile());
            } else if (familyNumber.getSeq() == 3) {
                etFour.setText(familyNumber.getMobile());
            } else if (familyNumber.getSeq() == 4) {
                etFive.setText(familyNumber.getMobile());
            } else if (familyNumber.getSeq() == 5) {
                etSix.setText(familyNumber.getMobile());
            } else if (familyNumber.getSeq() == 6) {
                etSeven.setText(familyNumber.getMobile());
            } else if (familyNumber.getSeq() == 7) {
                etEight.setText(familyNumber.getMobile());
            }
        }
    }
}
