/*
 * Builds a settings-style menu screen whose rows each open another activity or run one action, all
 * routed through a single click handler. The history and all-locations rows pick a Google or AMap
 * activity from Util.getMap, and the other navigation rows open a fixed activity with the same
 * slide transition. The notify-mode row stores a chosen index under the "notifyMode" preference
 * and shows the matching entry of the notify_mode string array. onCreateView reads that same key,
 * so the label survives the view being rebuilt. The remaining rows show the app's version name,
 * ask the host activity to exit, or send a packet built for the current child.
 */
package com.talnelio.watch.child.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.talnelio.watch.child.R;
import com.talnelio.watch.child.app.AllLocAMapAct;
import com.talnelio.watch.child.app.AllLocGoogleAct;
import com.talnelio.watch.child.app.ChangePwdAct;
import com.talnelio.watch.child.app.ChildrenManagerAct;
import com.talnelio.watch.child.app.HistoryLocAMapAct;
import com.talnelio.watch.child.app.HistoryLocGoogleAct;
import com.talnelio.watch.child.app.HomeAct;
import com.talnelio.watch.child.app.InfoBackAct;
import com.talnelio.watch.child.app.MessageAct;
import com.talnelio.watch.child.app.UserAgreementAct;
import com.talnelio.watch.child.ui.EditDialog;
import com.talnelio.watch.child.utils.NetWork;
import com.talnelio.watch.child.utils.SPUtil;
import com.talnelio.watch.child.utils.Util;

public class FindFragment extends Fragment implements View.OnClickListener{
    /**
     * Label of the notify-mode row. It is written when the view is created and again whenever a
     * mode is picked in the dialog.
     */
    private TextView tvNotifyMode;
    /**
     * Created lazily by showTip and then reused, so each tip replaces the text of this one toast.
     */
    private Toast mToast;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_finding, null);
        view.findViewById(R.id.ll_history_loc).setOnClickListener(this);
        view.findViewById(R.id.ll_all_loc).setOnClickListener(this);
        view.findViewById(R.id.ll_object_manager).setOnClickListener(this);
        view.findViewById(R.id.ll_notify).setOnClickListener(this);
        view.findViewById(R.id.ll_user_agreement).setOnClickListener(this);
        view.findViewById(R.id.ll_change_pwd).setOnClickListener(this);
        view.findViewById(R.id.ll_message).setOnClickListener(this);
        view.findViewById(R.id.ll_message_back).setOnClickListener(this);
        view.findViewById(R.id.ll_update).setOnClickListener(this);
        view.findViewById(R.id.ll_exit).setOnClickListener(this);
        view.findViewById(R.id.ll_test).setOnClickListener(this);
        tvNotifyMode = (TextView) view.findViewById(R.id.id_notify_hint);
        // The stored index is used directly as an array position, so it must stay inside the
        // notify_mode array's range. setNotifyMode only stores indices offered by that same array.
        int index = SPUtil.getInt(getContext(),"notifyMode");
        tvNotifyMode.setText(getResources().getStringArray(R.array.notify_mode)[index]);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Each row id maps to one action, and ids not listed fall to default and are ignored.
        switch (v.getId()) {
            case R.id.ll_history_loc:
                go2HistoryLoc();
                break;
            case R.id.ll_all_loc:
                go2AllLoc();
                break;
            case R.id.ll_object_manager:
                go2ObjectManager();
                break;
            case R.id.ll_user_agreement:
                go2UserAgreement();
                break;
            case R.id.ll_change_pwd:
                go2ChangePassword();
                break;
            case R.id.ll_message:
                go2Message();
                break;
            case R.id.ll_message_back:
                go2InfoBack();
                break;
            case R.id.ll_update:
                checkVersion();
                break;
            case R.id.ll_exit:
                exit();
                break;
            case R.id.ll_test:
                test();
                break;
            case R.id.ll_notify:
                setNotifyMode();
                break;
            default:
                break;
        }
    }
    private void setNotifyMode() {
        EditDialog mDialog = new EditDialog(getActivity());
        // The dialog lists the same notify_mode array that the label reads from, so the reported
        // index lines up with both the stored value and the shown text.
        Dialog alertDialog = mDialog.createListDialog(getResources().getStringArray(R.array.notify_mode), new EditDialog.MyItemClickListener() {
            @Override
            public void onItemClick(int index) {
                // Saved under the key that onCreateView reads, so the choice is shown again the
                // next time the view is built.
                SPUtil.put(getContext(), "notifyMode", index);
                tvNotifyMode.setText(getResources().getStringArray(R.array.notify_mode)[index]);
            }
        });
        alertDialog.show();
    }

    private void go2HistoryLoc() {
        Intent toHistoryLocIntent = new Intent();
        // Only the exact string "google" selects the Google activity; any other value from
        // Util.getMap opens the AMap one.
        if (Util.getMap(getActivity()).equals("google")) {
            toHistoryLocIntent.setClass(getActivity(), HistoryLocGoogleAct.class);
        } else {
            toHistoryLocIntent.setClass(getActivity(), HistoryLocAMapAct.class);
        }
        startActivity(toHistoryLocIntent);
        // Called right after startActivity so the slide animation applies to this launch. Every
        // other go2 method repeats the same pair.
        getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    private void go2AllLoc() {
        Intent toAllLocIntent = new Intent();
        if (Util.getMap(getActivity()).equals("google")) {
            toAllLocIntent.setClass(getActivity(), AllLocGoogleAct.class);
        } else {
            toAllLocIntent.setClass(getActivity(), AllLocAMapAct.class);
        }
        startActivity(toAllLocIntent);
        getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    private void go2ObjectManager() {
        Intent intent = new Intent(getActivity(), ChildrenManagerAct.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    private void go2UserAgreement() {
        Intent intent = new Intent(getActivity(), UserAgreementAct.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    private void go2ChangePassword() {
        Intent intent = new Intent(getActivity(), ChangePwdAct.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    private void go2Message() {
        Intent intent = new Intent(getActivity(), MessageAct.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    private void go2InfoBack() {
        Intent intent = new Intent(getActivity(), InfoBackAct.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    private void checkVersion() {
        PackageManager packageManager = getActivity().getPackageManager();
        try {
            // Flags 0 requests no extra package details, since only versionName is read.
            PackageInfo packInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);
            String appVersion =packInfo.versionName;
            showTip("当前版本：" + appVersion);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires the host activity to be a HomeAct, otherwise the cast throws ClassCastException.
     * The exit itself is left to HomeAct's onExit.
     */
    private void exit() {
        ((HomeAct)getActivity()).onExit();
    }

    private void test() {
        // The packet is built from the IMEI of the child returned by Util.getCurrentChild and
        // handed to NetWork's instance; nothing here waits for or checks a reply.
        NetWork.newInstance().send(NetWork.getClearDataPacket(Util.getCurrentChild(getActivity()).getImei()));
    }

    private void showTip(String str) {
        // The first call creates the toast; later calls only swap its text and show it again.
        if (mToast == null) {
            mToast = Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT);
        }
        mToast.setText(str);
        mToast.show();
    }
}
