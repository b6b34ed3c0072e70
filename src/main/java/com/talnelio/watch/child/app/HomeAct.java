/*
 * Runs the main screen of the watch companion app, where a user picks one of the stored children
 * and views that child's map, contacts, find and settings pages through a four-page pager. The
 * child list comes from the local DAOs and Util caches, and the current child's latest tracking
 * record fills the header bar with its time, battery, address and steps. Broadcasts, EventBus
 * replies and AMap reverse geocoding results all arrive later and redraw the same bar. The
 * selected tab index is kept in SPUtil under "fragmentItem", so onResume can restore it. onDestroy
 * resets that index to the map page.
 */
package com.talnelio.watch.child.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.talnelio.watch.child.R;
import com.talnelio.watch.child.adapter.ChildListAdapter;
import com.talnelio.watch.child.dbs.ChildDAOImpl;
import com.talnelio.watch.child.dbs.FamilyDAOImpl;
import com.talnelio.watch.child.dbs.TldDataDAOImpl;
import com.talnelio.watch.child.entity.Child;
import com.talnelio.watch.child.entity.FamilyNumber;
import com.talnelio.watch.child.entity.ReturnNotifyOP;
import com.talnelio.watch.child.entity.ReturnQueryFM;
import com.talnelio.watch.child.entity.TldData;
import com.talnelio.watch.child.fragment.ContFragment;
import com.talnelio.watch.child.fragment.FindFragment;
import com.talnelio.watch.child.fragment.MapFragmentAMap;
import com.talnelio.watch.child.fragment.MapFragmentGoogle;
import com.talnelio.watch.child.fragment.SetFragment;
import com.talnelio.watch.child.ui.ChildBar;
import com.talnelio.watch.child.ui.ChildBar.DropState;
import com.talnelio.watch.child.ui.MyViewPager;
import com.talnelio.watch.child.ui.RadarRefreshView;
import com.talnelio.watch.child.utils.FileUtil;
import com.talnelio.watch.child.utils.FixedSpeedScroller;
import com.talnelio.watch.child.utils.Log;
import com.talnelio.watch.child.utils.NetWork;
import com.talnelio.watch.child.utils.SPUtil;
import com.talnelio.watch.child.utils.SendBroadcasts;
import com.talnelio.watch.child.utils.SocketUtil;
import com.talnelio.watch.child.utils.Util;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class HomeAct extends BaseAct implements OnClickListener {
    @SuppressWarnings("unused")
    private static final String TAG = "HomeAct";

    /**
     * The selected child. It is set in initData and refresh, and replaced in onItemClick and
     * hasNewVoice, so it can be a different object from the matching entry in children.
     */
    private Child child;
    /**
     * The children for the logged-in phone. It is reloaded from the DAO, from the Util cache, or
     * on a background thread, depending on which path runs.
     */
    private List<Child> children;

    private TextView tvSteps;
    private FrameLayout flLocation;
    private RadarRefreshView radarRefreshView;
    private TextView btMap, btContact, btFind, btSet;
    private ChildBar childBar;

    /**
     * The child picker popup. onItemClick nulls it after dismissing it. The audio broadcast
     * re-shows it only while it is visible.
     */
    private PopupWindow pWindow;
    // 屏幕宽度
    private int screenWidth;

    private ImageView ivNewVoice;
    private MyViewPager viewPager;

    private List<Fragment> fragmentList;
    /**
     * The last tracking record for child. It is null when no record exists for that IMEI.
     */
    private TldData tldData;

    /**
     * Created lazily on the first getAddress call and reused after that, so only one listener is
     * ever attached.
     */
    private GeocodeSearch geocodeSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The EventBus subscription and the receiver are registered before init. Replies to the
        // family-number queries sent in init can then reach onEventMainThread.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        EventBus.getDefault().register(this);
        registerReceiver();
        // init needs children already filled. With an empty list it leaves for the children
        // manager instead of building the pager.
        children = new ChildDAOImpl(this).getChildren(Util.getPhone(this));
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The tab is restored before the emptiness check. It uses the views that init bound.
        resetCurrentItem();
        // The list is re-read from the Util cache, so edits made on other screens are picked up.
        // An empty list ends this screen through onExit.
        children = Util.getChildren(this);
        if (!children.isEmpty()) {
            refresh();
            refreshName();
            refreshHead();
        } else {
            onExit();
        }
    }

    private void resetCurrentItem() {
        // Each stored value picks a page: 0 is map, 1 is contacts, 2 is find. Any other value,
        // including 3, falls through to settings.
        int fragmentItem = SPUtil.getInt(this, "fragmentItem");
        if (fragmentItem == 0) {
            showMapFragment();
        } else if (fragmentItem == 1) {
            showContFragment();
        } else if (fragmentItem == 2) {
            showFindFragment();
        } else {
            showSetFragment();
        }
        // For the three non-map tabs, this runs after the show method set the views to GONE. The
        // views end up INVISIBLE, so they still take up space in the layout.
        if (fragmentItem == 0) {
            flLocation.setVisibility(View.VISIBLE);
            tvSteps.setVisibility(View.VISIBLE);
        } else {
            flLocation.setVisibility(View.INVISIBLE);
            tvSteps.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The stored tab is reset to the map page, so the next time this screen is created it
        // opens on the map.
        SPUtil.put(this, "fragmentItem", 0);
        EventBus.getDefault().unregister(this);
        unregisterReceiver(receiver);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_map) {
            showMapFragment();
        } else if (id == R.id.tv_contact) {
            showContFragment();
        } else if (id == R.id.tv_find) {
            showFindFragment();
        } else if (id == R.id.tv_set) {
            showSetFragment();
        }
    }

    /**
     * Binds the views and wires their listeners. When children exist, it builds the pager and asks
     * the server for missing family numbers. Otherwise it hands off to the children manager.
     */
    private void init() {
        childBar = (ChildBar) findViewById(R.id.childChooseBar);
        btMap = (TextView) findViewById(R.id.tv_map);
        btContact = (TextView) findViewById(R.id.tv_contact);
        btFind = (TextView) findViewById(R.id.tv_find);
        btSet = (TextView) findViewById(R.id.tv_set);
        ivNewVoice = (ImageView) findViewById(R.id.iv_new_voice);
        viewPager = (MyViewPager) findViewById(R.id.viewPager);
        tvSteps = (TextView) findViewById(R.id.tvSteps);
        flLocation = (FrameLayout) findViewById(R.id.flLocation);
        radarRefreshView = (RadarRefreshView) findViewById(R.id.radarRefreshView);

        flLocation.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("info", "定位");
                location();
            }
        });

        radarRefreshView.setOnFinishListener(new RadarRefreshView.OnFinishListener() {

            @Override
            public void onFinish() {

                // The radar calls back when its countdown runs out. A timeout tip is shown only
                // when the view reports an overtime end. In every case the radar is stopped and
                // hidden.
                if (radarRefreshView.isOverTime()) {
                    showTip(getString(R.string.text_positioning_over_time));
                }
                radarRefreshView.cancerRadar();
                radarRefreshView.setVisibility(View.INVISIBLE);
            }
        });

        btMap.setOnClickListener(this);
        btContact.setOnClickListener(this);
        btFind.setOnClickListener(this);
        btSet.setOnClickListener(this);

        if (!children.isEmpty()) {
            // initData must run first. It sets child and tldData, which initAvatarPic and
            // initChildBar read.
            initData();
            initAvatarPic();
            initChildBar();

            fragmentList = new ArrayList<Fragment>();
            // The map page alone depends on the stored map choice. Any value other than "google"
            // selects the AMap fragment. Page order must match the indices 0 to 3 used by the show
            // methods and by resetCurrentItem.
            if (Util.getMap(this).equals("google")) {
                fragmentList.add(new MapFragmentGoogle());
            } else {
                fragmentList.add(new MapFragmentAMap());
            }
            fragmentList.add(new ContFragment());
            fragmentList.add(new FindFragment());
            fragmentList.add(new SetFragment());
            // The old adapter is cleared before a new one is attached.
            viewPager.setAdapter(null);
            viewPager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager()));
            // A limit of 3 keeps all four pages alive around any selected page, so switching tabs
            // never recreates a fragment.
            viewPager.setOffscreenPageLimit(3);
            // 替换ViewPager的滚动器，使页面切换没有动画时长
            try {
                // This reaches the private scroller field through reflection. If the field cannot
                // be found or set, the exception is only printed and page changes keep the default
                // animation.
                Field mField = ViewPager.class.getDeclaredField("mScroller");
                mField.setAccessible(true);
                FixedSpeedScroller mScroller = new FixedSpeedScroller(viewPager.getContext(), new AccelerateInterpolator());
                mField.set(viewPager, mScroller);
                mScroller.setmDuration(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A query packet is sent only for children with no family numbers stored locally. The
            // reply is stored by onEventMainThread(ReturnQueryFM).
            for (Child child : children) {
                List<FamilyNumber> familys = new FamilyDAOImpl(this).getFamilyStr(child.getImei());
                if (familys.size() == 0) {
                    sendPacket(NetWork.getQueryFamilyNumberPacket(child.getImei()));
                }
            }
        } else {
            go2ObjectManager();
        }
    }

    /**
     * Starts a locate request only when the network check passes and no radar countdown is already
     * running, so repeated taps during a countdown send nothing.
     */
    private void location() {
        if (SocketUtil.getNetWorkInfo(this)) {
            if (!radarRefreshView.isRadar()) {
                radarRefreshView.setVisibility(View.VISIBLE);
                // The countdown starts at 150, in the same unit as the 10 that later cuts it
                // short. The IMEI is stored so that a tracking push for this watch can shorten it.
                radarRefreshView.setRefreshTime(150);
                radarRefreshView.startRadar();
                radarRefreshView.setImei(child.getImei());
                sendPacket(NetWork.getLocatePacket(child.getImei()));
            }
        } else {
            showTip(getString(R.string.text_net_err));
        }
    }

    private void initData() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        child = Util.getCurrentChild(this);

        List<TldData> tldDatas = new TldDataDAOImpl(this).getTldDatas();
        // Every stored record goes into the shared Util map keyed by IMEI. A later record with the
        // same IMEI overwrites an earlier one.
        for (int i = 0; i < tldDatas.size(); i++) {
            Util.tldDataMap.put(tldDatas.get(i).getImei(), tldDatas.get(i));
        }
        tldData = Util.tldDataMap.get(child.getImei());
    }

    /**
     * Fills the header bar for child and attaches its gestures. A long press opens the data editor
     * for the current child. A tap opens the picker popup.
     */
    private void initChildBar() {
        refreshNewVoice();
        childBar.setHead(Util.getHeadBitmap(this, child));
        childBar.setName(child.getChildrenName());
        childBar.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Intent i = new Intent(HomeAct.this, DataEditAct.class);
                i.putExtra("child", Util.getCurrentChild(HomeAct.this));
                startActivity(i);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                return false;
            }
        });
        childBar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshNewVoice();
                childBar.changeByDropState(ChildBar.DropState.OPEN);
                showWindow(v);
            }
        });

        // When no tracking record exists, the time is blanked and the battery shows 0. No address
        // or geocode request is made.
        if (tldData != null) {
            childBar.setTime(getTimeText(tldData.getTime()));
            childBar.setBattery(tldData.getPower());
            if (tldData.getLoc() != null) {
                childBar.setAddress(tldData.getLoc().getAddress());
            } else {
                childBar.setAddress("暂无位置信息");
            }
            // The stored address is shown first. The reverse geocode result may replace it later,
            // once it arrives.
            getAddress();
        } else {
            childBar.setTime("");
            childBar.setBattery(0);
        }
    }

    private void refreshName() {
        childBar.setName(child.getChildrenName());
        // Closing the drop state keeps the arrow in step with a popup that is no longer shown.
        childBar.changeByDropState(DropState.CLOSE);
    }

    private void refreshHead() {
        childBar.setHead(Util.getHeadBitmap(this, child));
    }

    private void initAvatarPic() {
        // Runs on an IO thread. For each child with a nonzero avatar id, it decodes the cached
        // head file into Util.bitmapsMap. When the file does not decode, it asks the server for
        // the picture. Only decoded bitmaps redraw the head on the main thread.
        Observable.from(children)
                .filter(new Func1<Child, Boolean>() {
                    @Override
                    public Boolean call(Child child) {
                        // A null or zero avatar id means the child has no picture to load.
                        return child.getAvatarPicID() != null && child.getAvatarPicID() != 0;
                    }
                })
                .map(new Func1<Child, Bitmap>() {
                    @Override
                    public Bitmap call(Child child) {
                        Log.d("Bitmap call," + child.getImei());
                        Bitmap bitmap = BitmapFactory.decodeFile(FileUtil.getHeadFilePath(HomeAct.this, child.getAvatarPicID()));
                        if (bitmap != null) {
                            Util.bitmapsMap.put(Long.toString(child.getChildrenID()), bitmap);
                        } else {
                            // The head packet is sent from the IO thread. Its success broadcast,
                            // ACTION_GET_WEARER_AVATAR_SUCCESS, later triggers refreshHead.
                            downLoad(child.getChildrenID());
                        }
                        return bitmap;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Bitmap>() {
                    @Override
                    public void call(Bitmap bitmap) {
                        if (bitmap != null) {
                            refreshHead();
                        }
                    }
                });
    }

    protected void downLoad(long childrenID) {
        sendPacket(NetWork.getGetHeadPacket(childrenID));
    }

    /**
     * 刷新，从数据库获取
     */
    protected void refresh() {
        // Re-reads the current child and every tracking record, then redraws the bar. This way
        // changes written by other code since the last draw are shown.
        child = Util.getCurrentChild(this);
        List<TldData> tldDatas = new TldDataDAOImpl(this).getTldDatas();
        for (int i = 0; i < tldDatas.size(); i++) {
            Util.tldDataMap.put(tldDatas.get(i).getImei(), tldDatas.get(i));
        }
        tldData = Util.tldDataMap.get(child.getImei());
        if (tldData != null) {
            Log.d("刷新时间" + tldData.getTime());
            childBar.setTime(getTimeText(tldData.getTime()));
            childBar.setBattery(tldData.getPower());
            if (tldData.getLoc() != null) {
                childBar.setAddress(tldData.getLoc().getAddress());
            } else {
                childBar.setAddress(getString(R.string.text_has_no_loc));
            }
            // Steps are updated only when a record exists. Otherwise the previous text stays.
            tvSteps.setText("步数:" + tldData.getSteps());
        }
        // Called even when tldData is null. getAddress then only makes sure the geocoder exists.
        getAddress();
    }

    protected void getAddress() {
        if (geocodeSearch == null) {
            geocodeSearch = new GeocodeSearch(this);
            geocodeSearch.setOnGeocodeSearchListener(onGeocodeSearchListener);
        }
        // A query is sent only when the record has a location with AMap coordinates. It searches
        // within 200 of the point using the "autonavi" coordinate type, and the answer comes back
        // through onGeocodeSearchListener.
        if (tldData != null && tldData.getLoc() != null && tldData.getLoc().getaMapLatLng() != null) {
            LatLonPoint latLonPoint = new LatLonPoint(tldData.getLoc().getaMapLatLng().latitude, tldData.getLoc().getaMapLatLng().longitude);
            RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, "autonavi");
            geocodeSearch.getFromLocationAsyn(query);
        }
    }

    private OnGeocodeSearchListener onGeocodeSearchListener = new OnGeocodeSearchListener() {

        @Override
        public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
            // The address is replaced only for result code 0 and a non-null formatted address. Any
            // other outcome keeps the address already shown.
            if (rCode == 0) {
                if (result != null && result.getRegeocodeAddress() != null
                        && result.getRegeocodeAddress().getFormatAddress() != null) {
                    String address = result.getRegeocodeAddress().getFormatAddress();
                    childBar.setAddress(address);
                }
            }
        }

        @Override
        public void onGeocodeSearched(GeocodeResult result, int rCode) {
        }
    };

    private void go2ObjectManager() {
        Intent intent = new Intent(this, ChildrenManagerAct.class);
        startActivity(intent);
        // This screen finishes, so going back from the children manager does not return to an
        // empty home screen.
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();

        filter.addAction("com.talnelio.child.watch.ACTION_PUSH_TLD");
        filter.addAction("com.talnelio.child.watch.ACTION_GET_WEARER_AVATAR_SUCCESS");

        filter.addAction("com.talnelio.child.watch.ACTION_GET_TLD_FAILED");
        filter.addAction("com.talnelio.child.watch.ACTION_GET_TLD_SUCCESS");
        filter.addAction("com.talnelio.child.watch.ACTION_PUSH_AUDIO");
        filter.addAction("com.talnelio.child.watch.ACTION_AUDIO_READED");

        filter.addAction("com.talnelio.child.watch.ACTION_CHILDREN_REFRESH");

        // Only this app's broadcasts (see BaseAct.register).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * Each handled action either redraws the bar, refreshes the head, or reloads children for the
     * red dot. The failed-tracking action is accepted but does nothing.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.talnelio.child.watch.ACTION_PUSH_TLD")) {
                // The "msg" extra holds the IMEI of the watch that pushed new tracking data.
                String imei = intent.getStringExtra("msg");
                if (radarRefreshView.isRadar()) {
                    // The countdown is shortened only for the watch that was asked to locate. The
                    // stored IMEI is then cleared, so later pushes do not shorten it again.
                    if (imei.equals(radarRefreshView.getImei())) {
                        radarRefreshView.setRefreshTime(10);// 接下来倒计时10秒
                        radarRefreshView.setImei(null);
                    }
                }
                HomeAct.this.refresh();
            } else if (action.equals("com.talnelio.child.watch.ACTION_GET_WEARER_AVATAR_SUCCESS")) {
                HomeAct.this.refreshHead();
            } else if (action.equals("com.talnelio.child.watch.ACTION_GET_TLD_FAILED")) {
            } else if (action.equals("com.talnelio.child.watch.ACTION_GET_TLD_SUCCESS")) {
                HomeAct.this.refresh();
            } else if (action.equals("com.talnelio.child.watch.ACTION_PUSH_AUDIO") || action.equals("com.talnelio.child.watch.ACTION_AUDIO_READED")) {
                children = new ChildDAOImpl(context).getChildren(Util.getPhone(context));
                refreshNewVoice();
                // showWindow reloads the children on an IO thread before showing, so the re-shown
                // list has fresh unread flags.
                if (pWindow != null && pWindow.isShowing()) {//子女列表显示时，弹窗消失并重新显示
                    pWindow.dismiss();
                    showWindow(childBar);
                }
            } else if (action.equals("com.talnelio.child.watch.ACTION_CHILDREN_REFRESH")) {
                // The Util cache is read here, not the DAO as in the audio branch.
                children = Util.getChildren(context);
                refresh();
            }
        }
    };

    @SuppressWarnings("unused")
    public void onEventMainThread(ReturnQueryFM mReturn) {
        // A status of "0" means success. Any other status shows the server message and stores
        // nothing.
        if (!mReturn.getBody().getStatus().equals("0")) {
            HomeAct.this.showTip(mReturn.getBody().getMsg());
        } else {
            // The family list is saved as JSON under the IMEI from the reply. This is what the
            // empty check in init reads on the next start.
            new FamilyDAOImpl(this).updateOrInsert(mReturn.getBody().getImei(), JSON.toJSONString(mReturn
                    .getBody().getFms()));
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(ReturnNotifyOP mReturn) {
        // On a failed operation, any running radar is cut to 10. This happens without checking
        // which IMEI it was started for.
        if (!mReturn.getBody().getStatus().equals("0")) {
            showTip(mReturn.getBody().getMsg());
            if (radarRefreshView.isRadar()) {
                radarRefreshView.setRefreshTime(10);// 接下来倒计时10秒
                radarRefreshView.setImei(null);
            }
        } else {
            // Only a successful "CALLLOC" operation shows the waiting tip. Other successful
            // operations are silent.
            if (mReturn.getBody().getOperation().equals("CALLLOC")) {
                showTip(getString(R.string.text_positioning_wait_watch));
            }
        }
    }

    /**
     * Expects a 14-character timestamp of digits, such as YYYYMMDDhhmmss, and splits it
     * 4-2-2-2-2-2 into "YYYY-MM-DD hh:mm:ss". Any other length, or an empty or null value, returns
     * the fixed literal below instead.
     */
    private String getTimeText(String time) {
        if (!TextUtils.isEmpty(time) && time.length() == 14) {
            return String.format("%s-%s-%s %s:%s:%s", time.substring(0, 4), time.substring(4, 6),
                    time.substring(6, 8), time.substring(8, 10), time.substring(10, 12), time.substring(12, 14));
        }
        return "2015-07-15 14:18:22";
    }

    /**
     * 显示popupWundow
     *
     * @param parent 相对于此view的位置
     */
    protected void showWindow(final View parent) {
        // The DAO read runs on an IO thread. The popup is built on the main thread with the fresh
        // list, which also replaces the children field.
        Observable.create(new Observable.OnSubscribe<List<Child>>() {
            @Override
            public void call(Subscriber<? super List<Child>> subscriber) {
                subscriber.onNext(new ChildDAOImpl(HomeAct.this).getChildren(Util.getPhone(HomeAct.this)));
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<Child>>() {
            @Override
            public void call(List<Child> children) {
                HomeAct.this.children = children;
                showPWindow(parent);
            }
        });
    }

    private void showPWindow(final View parent) {
        View view = HomeAct.this.getLayoutInflater().inflate(R.layout.popupwindow_choose_child_list, null);

        ListView listView = (ListView) view.findViewById(R.id.listView);

        // The adapter gets the same list that onItemClick indexes, so positions line up with
        // children.
        ChildListAdapter adapter = new ChildListAdapter(HomeAct.this, children);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HomeAct.this.onItemClick(position);
            }
        });
        // The popup is two thirds of the screen wide and shifted left by a quarter of it. For
        // example, a screen 1080 wide gives a popup 720 wide, shown 270 left of the bar.
        pWindow = new PopupWindow(view, screenWidth * 2 / 3, LayoutParams.WRAP_CONTENT);
        pWindow.setFocusable(true);
        pWindow.setOutsideTouchable(true);
        // A non-null background together with outside-touchable lets a tap outside dismiss the
        // popup. That dismissal runs the listener that closes the bar arrow.
        pWindow.setBackgroundDrawable(new ColorDrawable());
        pWindow.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                childBar.changeByDropState(DropState.CLOSE);
            }
        });
        pWindow.showAsDropDown(parent, -screenWidth / 4, 0);
    }

    /**
     * item 点击
     */
    private void onItemClick(int position) {
        childBar.changeByDropState(DropState.CLOSE);
        if (pWindow != null && pWindow.isShowing()) {
            pWindow.dismiss();
            pWindow = null;
        }
        // A position equal to the list size means the row after the last child. It opens the
        // manager in add mode, unless 8 or more children already exist.
        if (position == children.size()) {
            if (children.size() >= 8) {
                showTip(getString(R.string.toast_no_add_more));
            } else {
                go2ChildrenManager();
            }
        } else {// 选中child
            // The same child is compared by IMEI. Reselecting it only jumps to unread voice, with
            // no reload or broadcast.
            if (child.getImei().equals(children.get(position).getImei())) {
                refreshBtnsByVoice();
            } else {
                Util.setCurrentChild(children.get(position));
                child = Util.getCurrentChild(this);
                refreshBtnsByVoice();
                notifyChildChanged();
            }
        }
    }

    private void refreshBtnsByVoice() {
        // Acts only when the current child has unread voice. It highlights the contacts tab and
        // moves to page 1 without storing "fragmentItem", so onResume returns to the stored tab.
        if(child.hassNewVoice()) {
            initBtnsShow();
            btContact.setTextColor(ContextCompat.getColor(this, R.color.color_blue_light));
            btContact.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, R.drawable.tab_connection_chose), null, null);
            viewPager.setCurrentItem(1);

            // The flag is cleared in memory first. The DAO write and cache refresh then run off
            // the UI thread.
            child.settNewVoice(false);
            new Thread(new UpdateChildThread(child)).start();
        }
    }

    private void go2ChildrenManager() {
        Intent intent = new Intent(this, ChildrenManagerAct.class);
        intent.putExtra("add", true);
        startActivity(intent);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    /**
     * Persists one child on a plain thread. It reloads the shared children cache, assigns the
     * children field from that thread, and then posts the red-dot refresh back to the UI thread.
     */
    private class UpdateChildThread implements Runnable {
        private Child child;

        public UpdateChildThread(Child child) {
            this.child = child;
        }

        @Override
        public void run() {
            new ChildDAOImpl(HomeAct.this).updateChild(child);
            Util.refreshChildren(HomeAct.this);
            children = Util.getChildren(HomeAct.this);

            HomeAct.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshNewVoice();
                }
            });
        }
    }

    /**
     * 刷新小红点的显示情况
     */
    private void refreshNewVoice() {
        // The dot reflects unread voice for any child, not just the current one.
        if(hasNewVoice()) {
            ivNewVoice.setVisibility(View.VISIBLE);
        } else {
            ivNewVoice.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 查看录音列表中是否有未读录音
     */
    private boolean hasNewVoice() {
        // Returns on the first child with unread voice. That child replaces this.child only when
        // it has the current child's id. If the current child comes later in the list, it is not
        // checked.
        for (Child child : children) {
            if (child.hassNewVoice()) {
                if (child.getChildrenID() == this.child.getChildrenID()) {
                    this.child = child;
                }
                return true;
            }
        }
        return false;
    }

    private void notifyChildChanged() {
        // The bar is fully redrawn for the newly selected child. The broadcast then tells other
        // listeners that the selection changed.
        refresh();
        refreshName();
        refreshHead();
        refreshNewVoice();
        SendBroadcasts.sendAction(this, "com.talnelio.child.watch.ACTION_CHILD_CHANGED");
    }

    private void showMapFragment() {
        // Each show method stores its page index for resetCurrentItem. It clears every tab's
        // highlight, highlights its own tab, and moves the pager to that index. Only the map page
        // shows steps and the locate button.
        SPUtil.put(this, "fragmentItem", 0);
        tvSteps.setVisibility(View.VISIBLE);
        flLocation.setVisibility(View.VISIBLE);
        initBtnsShow();
        btMap.setTextColor(ContextCompat.getColor(this, R.color.color_blue_light));
        btMap.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, R.drawable.tab_location_chose), null, null);
        viewPager.setCurrentItem(0);
    }

    private void showContFragment() {
        SPUtil.put(this, "fragmentItem", 1);
        tvSteps.setVisibility(View.GONE);
        flLocation.setVisibility(View.GONE);
        initBtnsShow();
        btContact.setTextColor(ContextCompat.getColor(this, R.color.color_blue_light));
        btContact.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, R.drawable.tab_connection_chose), null, null);
        viewPager.setCurrentItem(1);
    }

    private void showFindFragment() {
        SPUtil.put(this, "fragmentItem", 2);
        tvSteps.setVisibility(View.GONE);
        flLocation.setVisibility(View.GONE);
        initBtnsShow();
        btFind.setTextColor(ContextCompat.getColor(this, R.color.color_blue_light));
        btFind.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, R.drawable.tab_find_chose), null, null);
        viewPager.setCurrentItem(2);
    }

    private void showSetFragment() {
        SPUtil.put(this, "fragmentItem", 3);
        tvSteps.setVisibility(View.GONE);
        flLocation.setVisibility(View.GONE);
        initBtnsShow();
        btSet.setTextColor(ContextCompat.getColor(this, R.color.color_blue_light));
        btSet.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, R.drawable.tab_setting_chose), null, null);
        viewPager.setCurrentItem(3);
    }

    /**
     * Puts all four tabs back to the default color and icon. The show methods call it before
     * highlighting one tab.
     */
    void initBtnsShow() {
        btMap.setTextColor(ContextCompat.getColor(this, R.color.color_text_default));
        btContact.setTextColor(ContextCompat.getColor(this, R.color.color_text_default));
        btFind.setTextColor(ContextCompat.getColor(this, R.color.color_text_default));
        btSet.setTextColor(ContextCompat.getColor(this, R.color.color_text_default));

        btMap.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, R.drawable.tab_location), null, null);
        btContact.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, R.drawable.tab_connection), null, null);
        btFind.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, R.drawable.tab_find), null, null);
        btSet.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, R.drawable.tab_setting), null, null);
    }

    /**
     * Serves the prebuilt fragmentList, so the page order is exactly map, contacts, find,
     * settings, matching indices 0 to 3.
     */
    private class MyViewPagerAdapter extends FragmentPagerAdapter {
        public MyViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }
}
