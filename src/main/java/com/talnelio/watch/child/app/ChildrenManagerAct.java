/*
 * Manages the children tied to the account and the two ways of adding one: scanning a QR code or
 * filling in a manual form. The isAdd flag switches the screen between the list and the add
 * options, and a new user (no children yet, or opened with the "add" extra) starts on the add
 * options. Create and delete requests go out as packets, and their replies arrive as EventBus
 * events on the main thread. Each reply handler updates the local database on a background thread,
 * then posts back to the UI thread to refresh the list or go home. The child list is read through
 * Util.getChildren, and Util.refreshChildren runs after each database change.
 */
package com.talnelio.watch.child.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.journeyapps.barcodescanner.CaptureActivity;
import com.talnelio.watch.child.R;
import com.talnelio.watch.child.adapter.ObjectChildListAdapter;
import com.talnelio.watch.child.dbs.ChildDAOImpl;
import com.talnelio.watch.child.entity.Child;
import com.talnelio.watch.child.entity.ReturnCreateChild;
import com.talnelio.watch.child.entity.ReturnDeleteChild;
import com.talnelio.watch.child.ui.EditDialog;
import com.talnelio.watch.child.ui.TitleBar;
import com.talnelio.watch.child.utils.Log;
import com.talnelio.watch.child.utils.NetWork;
import com.talnelio.watch.child.utils.SocketUtil;
import com.talnelio.watch.child.utils.Util;

import de.greenrobot.event.EventBus;

/**
 * 添加小孩
 */
public class ChildrenManagerAct extends BaseAct implements View.OnClickListener {
    private TitleBar titleBar;
    private ListView listView;
    private ObjectChildListAdapter adapter;
    private EditDialog editDialog;
    /**
     * Position picked in the edit dialog. delete looks up the child by this field rather than by
     * its own argument.
     */
    private int index = 0;
    private LinearLayout llAddMethod;
    /**
     * True while the add options are shown instead of the list.
     */
    private boolean isAdd = false;
    /**
     * Set when the screen opened on the add options. It decides where back leads and whether a
     * returned scan keeps the add view.
     */
    private boolean isNewUser = false;

    /**
     * Delete reply: on status "0", the child whose id comes back in the reply is removed from the
     * database off the main thread.
     */
    public void onEventMainThread(ReturnDeleteChild mReturn) {
        dismiss();
        if (!mReturn.getBody().getStatus().equals("0")) {
            showTip(mReturn.getBody().getMsg());
        } else {
            //通过子线程删除数据库
            long childrenID = mReturn.getBody().getChildrenID();
            // DeleteChildThread does the database work and posts the list refresh back to the UI
            // thread.
            new Thread(new DeleteChildThread(childrenID)).start();
        }
    }

    /**
     * Create reply: on status "0", the returned child is tagged with the logged-in phone number,
     * its parameters are queried, and it is saved on a background thread.
     */
    public void onEventMainThread(ReturnCreateChild mReturn) {
        dismiss();
        if (!mReturn.getBody().getStatus().equals("0")) {
            showTip(mReturn.getBody().getMsg());
        } else {
            Child child = mReturn.getBody().getChildren();
            child.settLoginID(Util.getPhone(ChildrenManagerAct.this));
            // Queries the named parameters for the new child's IMEI straight after creation. This
            // goes through NetWork.newInstance().send rather than sendPacket.
            NetWork.newInstance().send(NetWork.getQueryParameterPacket(child.getImei(),
                    "locMode", "locPeriod", "cillSwitch",
                    "sleepPeriod", "cillLevel", "beltSwitch",
                    "locSwitch"));
            // 在子线程写入数据库
            new Thread(new CreateChildThread(child)).start();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_object_manager);
        EventBus.getDefault().register(this);
        init();
    }

    @Override
    protected void onResume() {
        // Re-applies the view chosen by isAdd and reloads the list, so children added or edited on
        // other screens appear when the user returns.
        if (isAdd) {
            llAddMethod.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            llAddMethod.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
        adapter.dataChanged(Util.getChildren(ChildrenManagerAct.this));
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void init() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        listView = (ListView) findViewById(R.id.listView);
        llAddMethod = (LinearLayout) findViewById(R.id.ll_add_method);
        // Must run before initTitleBar, which reads isAdd to pick the right button text.
        initAddOrNot();
        initTitleBar();
        initListView();
        findViewById(R.id.tv_add_by_qrcode).setOnClickListener(this);
        findViewById(R.id.tv_add_by_hand).setOnClickListener(this);
    }

    private void initTitleBar() {
        titleBar.setTitleAndListener(getString(R.string.item_object_manager), null, new TitleBar.OnTitleBarClickListener() {
            @Override
            public void onClick(boolean isBack) {
                if (isBack) {
                    clickBack();
                }
            }
        });

        // The list/add toggle is set up only when at least one child exists while the screen is
        // being created. With none, the add options are the only view.
        if (Util.getChildren(ChildrenManagerAct.this).size() > 0) {
            titleBar.setRightBtnVisible(View.VISIBLE);
            titleBar.setRightText(getString(isAdd ? R.string.text_list : R.string.text_add));
            titleBar.setOnRightClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (isAdd) {
                        isAdd = false;
                        llAddMethod.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        titleBar.setRightText(getString(R.string.text_add));
                    } else {
                        isAdd = true;
                        llAddMethod.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                        titleBar.setRightText(getString(R.string.text_list));
                    }
                }
            });
        }
    }

    private void initAddOrNot() {
        // Treated as a new user when no children exist yet or the caller passed "add" = true.
        if (Util.getChildren(this).size() == 0 || getIntent().getBooleanExtra("add", false)) {
            Log.d("tag", "添加小孩...");
            isNewUser = true;
            isAdd = true;
            listView.setVisibility(View.GONE);
            llAddMethod.setVisibility(View.VISIBLE);
        } else {
            isNewUser = false;
            isAdd = false;
            listView.setVisibility(View.VISIBLE);
            llAddMethod.setVisibility(View.GONE);
        }
    }

    /**
     * With no children left, back exits in both cases. Otherwise a new user is sent to HomeAct and
     * a returning user simply goes back.
     */
    private void clickBack() {
        if (isNewUser) {
            if (Util.getChildren(ChildrenManagerAct.this).size() == 0) {
                onExit();
            } else {
                go2Home();
            }
        } else {
            if (Util.getChildren(ChildrenManagerAct.this).size() == 0) {
                onExit();
            } else {
                back();
            }
        }
    }

    private void go2Home() {
        Intent intent = new Intent(ChildrenManagerAct.this, HomeAct.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.push_left_int, R.anim.push_right_out);
    }

    private void initListView() {
        adapter = new ObjectChildListAdapter(this, Util.getChildren(this));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showEditDialog(position);
            }
        });
    }

    private void addByQrcode() {
        // At most 8 children: both add paths refuse once the list holds 8 or more.
        if (Util.getChildren(this).size() >= 8) {
            showTip(getString(R.string.toast_no_add_more));
        } else {
            //zxing二维码扫描
            Intent intent = new Intent(ChildrenManagerAct.this, CaptureActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 0. onActivityResult does not check it and handles every result the same
            // way.
            startActivityForResult(intent, 0);
        }
    }

    private void addByHand() {
        if (Util.getChildren(this).size() >= 8) {
            showTip(getString(R.string.toast_no_add_more));
        } else {
            Intent intent = new Intent(this, AddChildAct.class);
            startActivity(intent);
            overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        }
    }

    /**
     * The chosen position is stored in index before acting; edit receives position, and delete
     * reads index.
     */
    protected void showEditDialog(final int position) {
        editDialog = new EditDialog(ChildrenManagerAct.this);
        editDialog.createObjectManagerDialog(new EditDialog.OnOperateChooseListener() {
            @Override
            public void onOperateChoose(int what) {
                index = position;
                if (what == EditDialog.ID_EDIT) {
                    checkAndEdit(position);
                } else if (what == EditDialog.ID_DELETE) {
                    delete(position);
                }
            }
        });
        editDialog.show();
    }

    protected void delete(int position) {
        if (!SocketUtil.getNetWorkInfo(ChildrenManagerAct.this)) {
            showTip(getString(R.string.text_net_err));
        } else {
            showProgress(getString(R.string.text_deleting));
            Child mChild = Util.getChildren(ChildrenManagerAct.this).get(index);
            sendPacket(NetWork.getDeleteChildPacket(mChild.getChildrenID()));
        }
    }

    protected void checkAndEdit(int position) {
        Intent intent = new Intent(ChildrenManagerAct.this, DataEditAct.class);
        intent.putExtra("child", Util.getChildren(ChildrenManagerAct.this).get(position));
        startActivity(intent);
    }

    /**
     * Any result, including a cancelled scan, resets the view: a returning user goes back to the
     * list, while a new user stays on the add options.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (!isNewUser) {
            isAdd = false;
            listView.setVisibility(View.VISIBLE);
            llAddMethod.setVisibility(View.GONE);
            titleBar.setRightText(getString(R.string.text_add));
        } else {
            isAdd = true;
        }
        if (resultCode == RESULT_OK && data != null) {
            // Newline and carriage-return characters in the scanned text become the two-character
            // escapes \n and \r before sending. For example, a scan of A, newline, B is sent as A,
            // backslash, n, B.
            String result = data.getExtras().getString("SCAN_RESULT");
            Log.d("扫描结果-->" + result);
            showProgress(getString(R.string.text_adding_child));
            sendPacket(NetWork.getCreateChildByScanPacket(result.replace("\n", "\\n").replace("\r", "\\r")));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_add_by_qrcode) {
            addByQrcode();
        } else if (id == R.id.tv_add_by_hand) {
            addByHand();
        }
    }

    private class DeleteChildThread implements Runnable {
        private long childrenID;

        public DeleteChildThread(long childrenID) {
            this.childrenID = childrenID;
        }

        @Override
        public void run() {
            // The child is found by the id from the reply and deleted. The cached list is then
            // refreshed, so later Util.getChildren calls no longer return it.
            new ChildDAOImpl(ChildrenManagerAct.this).deleteChild(Util.getChildByWearID(ChildrenManagerAct.this, childrenID));
            Util.refreshChildren(ChildrenManagerAct.this);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The activity may have finished while the thread ran, and in that case the UI
                    // update is skipped.
                    if (!isFinishing()) {
                        adapter.dataChanged(Util.getChildren(ChildrenManagerAct.this));
                    }
                }
            });
        }
    }

    private class CreateChildThread implements Runnable {
        private Child child;

        public CreateChildThread(Child child) {
            this.child = child;
        }

        @Override
        public void run() {
            // The child is saved and the cached list refreshed before moving to HomeAct.
            new ChildDAOImpl(ChildrenManagerAct.this).updateOrInsert(child);
            Util.refreshChildren(ChildrenManagerAct.this);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        // A successful add always ends on HomeAct, whether or not the user was
                        // new.
                        go2Home();
                    }
                }
            });
        }
    }
}
