/*
 * Shows the current child's last known position and saved safe-area polygon on a Google map, and
 * lets the user draw a new polygon and upload it. onCreate registers for EventBus replies,
 * requests the map asynchronously and lays a DrawAreaView over it. Once onMapReady stores the map,
 * initValueFrist picks the child position and refresh draws the marker, the circle and the cached
 * fence, querying the server on first load when no fence is cached. Editing turns on the overlay;
 * onDrawEnd turns the drawn screen points into map coordinates in the shared mPolygonOptions,
 * which the left button uploads and the create reply caches. pChild, pArea and curretType drive
 * the button that toggles the camera between the child and the fence.
 */
package com.talnelio.watch.child.app;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.talnelio.watch.child.R;
import com.talnelio.watch.child.dbs.FenceAreaDAOImpl;
import com.talnelio.watch.child.dbs.TldDataDAOImpl;
import com.talnelio.watch.child.entity.Child;
import com.talnelio.watch.child.entity.Fence;
import com.talnelio.watch.child.entity.FenceArea;
import com.talnelio.watch.child.entity.Loc;
import com.talnelio.watch.child.entity.ReturnCreateFenceArea;
import com.talnelio.watch.child.entity.ReturnGetFenceArea;
import com.talnelio.watch.child.entity.TldData;
import com.talnelio.watch.child.maps.DrawAreaView;
import com.talnelio.watch.child.maps.OnDrawAreaListener;
import com.talnelio.watch.child.ui.TitleBar;
import com.talnelio.watch.child.utils.Log;
import com.talnelio.watch.child.utils.NetWork;
import com.talnelio.watch.child.utils.SocketUtil;
import com.talnelio.watch.child.utils.Util;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SafeAreaGoogleAct extends BaseAct implements View.OnClickListener, OnDrawAreaListener, OnMapReadyCallback{

    private GoogleMap mGoogleMap;
    private DrawAreaView mDrawAreaView;
    private LinearLayout mUserInfoRoot, mUserNameRoot;
    private ImageView mIcon;
    private TextView tvName, tvDis;
    private TitleBar titleBar;
    private Child child;
    private TldData tldData;
    private FenceArea area;
    private TextView mAreaHint;
    private LinearLayout mBottomButton;
    /**
     * These three values drive setStatus: monitor shows the child info, area-setting shows the
     * drawing hint, and setting-sure shows the confirm buttons.
     */
    private final int STATUS_MONITOR = 0;
    private final int STATUS_AREA_SETTING = 1;
    private final int STATUS_AREA_SETTING_SURE = 2;
    private ImageView typeLocation;
    /**
     * curretType holds one of these two values and decides whether the toggle button next moves
     * the camera to pChild or to pArea.
     */
    private static final int TYPE_LOCATION = 1;
    private static final int TYPE_AREA = 2;
    private int curretType;
    private LatLng pChild;
    private LatLng pArea;
    /**
     * Shared by refresh, onDrawEnd, the upload and the create reply; points are only appended, and
     * the list is emptied only in onCreate, onDrawEnd and edit.
     */
    private PolygonOptions mPolygonOptions;

    /**
     * Handles the reply to the fence upload; a status other than "0" shows the server message and
     * keeps the screen open. On success, if the reply is for the current child, the points just
     * sent (still held in mPolygonOptions) are cached under the logged-in phone with the fixed
     * area name before leaving.
     */
    public void onEventMainThread(ReturnCreateFenceArea mReturn) {
        dismiss();
        if (!mReturn.getBody().getStatus().equals("0")) {
            showTip(mReturn.getBody().getMsg());
            return;
        } else {
            if (child.getChildrenID() == mReturn.getBody().getChildrenID()) {
                FenceArea area = new FenceArea(child.getChildrenID(), "科苑北",
                        Fence.getgooglePoints(mPolygonOptions.getPoints()));
                new FenceAreaDAOImpl(this).updateOrInsert(Util.getPhone(this), area);
            }
            back();
        }
    }

    /**
     * Handles the reply to the query sent by refresh(true); on success the returned fences replace
     * the cached ones and the map is redrawn with isFirst false, so no second query goes out.
     */
    public void onEventMainThread(ReturnGetFenceArea mReturn) {
        if (!mReturn.getBody().getStatus().equals("0")) {
            showTip(mReturn.getBody().getMsg());
            return;
        } else {
            new FenceAreaDAOImpl(this).updateFenceArea(Util.getPhone(this), mReturn.getBody().getFenceAreas());
            refresh(false);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safe_area_google);

        // Without this registration the onEventMainThread handlers would get no replies; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);

        child = Util.getCurrentChild(this);

        FrameLayout mMapRoot = (FrameLayout) findViewById(R.id.MapRoot);
        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.googleMap);
        // The map arrives later through onMapReady; mGoogleMap stays null until then, so all
        // drawing starts from there.
        mapFragment.getMapAsync(this);

        // The drawing overlay sits on top of the map inside MapRoot and starts disabled; edit or
        // the right button turn it on.
        mDrawAreaView = new DrawAreaView(this);
        mDrawAreaView.setEnable(false);
        mDrawAreaView.setOnDrawAreaListener(this);
        mMapRoot.addView(mDrawAreaView);

        mUserInfoRoot = (LinearLayout) findViewById(R.id.userinfo_root);
        mUserNameRoot = (LinearLayout) findViewById(R.id.user_name_root);
        mIcon = (ImageView) findViewById(R.id.icon);
        tvName = (TextView) findViewById(R.id.title);
        tvDis = (TextView) findViewById(R.id.summary);
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        initTitleBar();

        mBottomButton = (LinearLayout) findViewById(R.id.bottom_button);
        findViewById(R.id.leftButton).setOnClickListener(this);
        findViewById(R.id.rightButton).setOnClickListener(this);
        mAreaHint = (TextView) findViewById(R.id.area_hint);

        typeLocation = (ImageView) findViewById(R.id.gmas_location_type);
        typeLocation.setOnClickListener(this);

        setStatus(STATUS_MONITOR);

        // Style for the fence: black 6 px outline with a partly transparent blue fill; the points
        // list is emptied so the first refresh starts from nothing.
        mPolygonOptions = new PolygonOptions();
        mPolygonOptions.strokeColor(Color.BLACK);
        mPolygonOptions.fillColor(0x2a0000ff);
        mPolygonOptions.strokeWidth(6);
        mPolygonOptions.getPoints().clear();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initTitleBar() {
        titleBar.setTitleAndListener(getString(R.string.item_safe_area), getString(R.string.text_edit), new TitleBar.OnTitleBarClickListener() {
            @Override
            public void onClick(boolean isBack) {
                if (isBack) {
                    back();
                } else {
                    edit();
                }
            }
        });
    }

    /**
     * Clears the map, then takes the child position from tracking data cached by IMEI; no data, no
     * location, or lat and lon both exactly 0 fall back to the Util defaults. pArea starts equal
     * to pChild and the toggle starts in location mode until refresh finds a fence. The avatar
     * comes from Util.bitmapsMap keyed by the child ID as a string, else a default drawable.
     */
    private void initValueFrist() {
        mGoogleMap.clear();
        tldData = new TldDataDAOImpl(this).getTldData(child.getImei());
        Loc loc = new Loc();
        if (tldData != null) loc = tldData.getLoc();
        if (loc == null || (loc.getLat() == 0 && loc.getLon() == 0)) {
            pChild = new LatLng(Util.DEFAULT_LAT, Util.DEFAULT_LON);//深圳南山区
        } else {
            pChild = loc.getgoogleMapLatLng();
        }
        pArea = pChild;
        curretType = TYPE_LOCATION;
        Bitmap bm = Util.bitmapsMap.get("" + child.getChildrenID());
        if(bm != null) {
            mIcon.setImageBitmap(bm);
        }
        else {
            mIcon.setImageResource(R.drawable.share_male);
        }
        tvName.setText(child.getChildrenName());
        refresh(true);
    }

    /**
     * Draws the marker and circle, then loads the cached fence for this phone and child. With no
     * fence or an empty point list the camera centres on the child at zoom 15, and only when
     * isFirst is true a fence query is sent.
     */
    protected void refresh(boolean isFirst) {

        addMark();
        area = new FenceAreaDAOImpl(this).getFenceArea(Util.getPhone(this), child.getChildrenID());
        if (area == null) {
            if (isFirst) sendPacket(NetWork.getGetFencePacket(child.getChildrenID()));
            tvDis.setText(getString(R.string.text_no_safe_area));
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pChild, 15));
        } else {
            List<LatLng> latLngList = area.getgoogleLatLngList();
            if(latLngList.size() == 0) {
                if (isFirst) sendPacket(NetWork.getGetFencePacket(child.getChildrenID()));
                tvDis.setText(getString(R.string.text_no_safe_area));
                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pChild, 15));
            } else {
                tvDis.setText(getString(R.string.text_set_area_ok));

                // The bounding box of the fence is tracked here; flag seeds min and max from the
                // first point, so the 0 start values never count. Example: points (22.5, 113.9),
                // (22.6, 114.0), (22.4, 113.95) give lat 22.4 to 22.6 and lon 113.9 to 114.0.
                double maxLatitude = 0, minLatitude = 0, maxLongitude = 0, minLongitude = 0, centerLatitude, centerLongitude;
                boolean flag = true;

                for (LatLng latLng : latLngList) {
                    mPolygonOptions.add(latLng);
                    if (flag) {
                        flag = false;
                        maxLatitude = minLatitude = latLng.latitude;
                        maxLongitude = minLongitude = latLng.longitude;
                    }
                    if (latLng.latitude > maxLatitude) maxLatitude = latLng.latitude;
                    if (latLng.latitude < minLatitude) minLatitude = latLng.latitude;
                    if (latLng.longitude > maxLongitude) maxLongitude = latLng.longitude;
                    if (latLng.longitude < minLongitude) minLongitude = latLng.longitude;
                }

                mGoogleMap.addPolygon(mPolygonOptions);

                // The centre is the midpoint of the bounding box, not the mean of the vertices;
                // the example above gives (22.5, 113.95).
                centerLatitude = (minLatitude + maxLatitude) / 2;
                centerLongitude = (minLongitude + maxLongitude) / 2;

                Log.i("tag", "移动到中点：" + centerLatitude + "，" + centerLongitude);
                // Switches the toggle to area mode so the camera and the button both point at the
                // fence centre.
                setAreaType(new LatLng(centerLatitude, centerLongitude));

                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pArea, 15));
            }
        }
    }

    /**
     * Adds a marker at pChild and a red outline circle around it, 50 m when locType is 0 and 200 m
     * otherwise, including when there is no tracking data.
     */
    private void addMark() {
        // add marker
        MarkerOptions item = new MarkerOptions();
        item.position(pChild);
        BitmapDescriptor mark = BitmapDescriptorFactory.fromResource(R.drawable.tab_location_chose);
        item.icon(mark);
        mGoogleMap.addMarker(item);
        // add circle
        if (tldData != null && tldData.getLoc() != null && tldData.getLoc().getLocType() == 0) {
            mGoogleMap.addCircle(new CircleOptions().center(pChild).fillColor(Color.TRANSPARENT).strokeColor(Color.RED)
                    .strokeWidth(5).radius(50));
        } else {
            mGoogleMap.addCircle(new CircleOptions().center(pChild).fillColor(Color.TRANSPARENT).strokeColor(Color.RED)
                    .strokeWidth(5).radius(200));
        }
    }

    /**
     * Puts the toggle in area mode centred on the given point and shows the area icon on the
     * button.
     */
    private void setAreaType(LatLng centerGeoPoint) {
        pArea = centerGeoPoint;
        curretType = TYPE_AREA;
        typeLocation.setBackgroundResource(R.drawable.love_circle);
    }

    /**
     * STATUS_AREA_SETTING_SURE only hides the user info and shows the buttons, leaving the hint
     * and name row as the previous status set them.
     */
    private void setStatus(int status) {
        if (status == STATUS_MONITOR) {
            mUserInfoRoot.setVisibility(View.VISIBLE);
            mUserNameRoot.setVisibility(View.VISIBLE);
            mAreaHint.setVisibility(View.GONE);
            mBottomButton.setVisibility(View.GONE);
        } else if (STATUS_AREA_SETTING == status) {
            mUserInfoRoot.setVisibility(View.VISIBLE);
            mUserNameRoot.setVisibility(View.GONE);
            mAreaHint.setVisibility(View.VISIBLE);
            mBottomButton.setVisibility(View.GONE);
        } else if (STATUS_AREA_SETTING_SURE == status) {
            mUserInfoRoot.setVisibility(View.GONE);
            mBottomButton.setVisibility(View.VISIBLE);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.talnelio.watch.child.maps.OnDrawAreaListener#onDrawStart()
     */
    @Override
    public void onDrawStart() {
    }

    /*
     * (non-Javadoc)
     * @see
     * com.talnelio.watch.child.maps.OnDrawAreaListener#onDrawEnd(java.util.ArrayList)
     */
    @Override
    public void onDrawEnd(ArrayList<DrawAreaView.Position> posArray) {
        // The overlay is cleared and turned off, then the map is redrawn from scratch with the
        // marker, a filled red 300 m circle and the new polygon in place of any old fence.
        mDrawAreaView.clear();
        mDrawAreaView.setEnable(false);
        setStatus(STATUS_AREA_SETTING_SURE);

        mGoogleMap.clear();

        mPolygonOptions.getPoints().clear();
        addMark();
        mGoogleMap.addCircle(new CircleOptions().center(pChild).fillColor(Color.RED).strokeColor(Color.RED)
                .strokeWidth(5).radius(300));

        // The projection turns each overlay pixel into a map coordinate using the current camera.
        Projection mProjection = mGoogleMap.getProjection();

        LatLng mLatLng;
        for(DrawAreaView.Position pos : posArray) {
            mLatLng = mProjection.fromScreenLocation(new Point(pos.x, pos.y));
            mPolygonOptions.add(mLatLng);
            Log.i("tag", "经度==" + mLatLng.latitude + " 纬度==" + mLatLng.longitude);
        }
        mGoogleMap.addPolygon(mPolygonOptions);

        // pArea becomes the camera target, not the centre of the drawn polygon.
        setAreaType(mGoogleMap.getCameraPosition().target);

        // invalidateOptionsMenu exists only from API level 11, hence the version check.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            invalidateOptionsMenu();
        }
    }

    /**
     * DrawAreaView decides when a drawing is unusable; here the user only gets a tip and the
     * overlay stays as it is.
     */
    @Override
    public void onDrawCancel() {
        showTip(getString(R.string.text_useless_area));
    }

    @Override
    public void onClick(View v) {
        // The network check applies to every button but the location/area toggle, which only moves
        // the camera.
        if (v.getId() != R.id.gmas_location_type && !SocketUtil.getNetWorkInfo(this)) {
            showTip(getString(R.string.text_net_err));
            return;
        }
        // The left button uploads whatever points mPolygonOptions holds; the progress dialog is
        // dismissed in the create-reply handler.
        if (v.getId() == R.id.leftButton) {
            showProgress(getString(R.string.text_saving_data));
            uploadArea("科苑北", mPolygonOptions.getPoints());
        } else if (v.getId() == R.id.rightButton) {
            setStatus(STATUS_AREA_SETTING);
            mDrawAreaView.setEnable(true);
        } else if (v.getId() == R.id.gmas_location_type) {
            // Each tap flips the mode, updating the button icon and moving the camera to the child
            // or to the fence at zoom 15.
            if (curretType == TYPE_AREA) {
                curretType = TYPE_LOCATION;
                typeLocation.setBackgroundResource(R.drawable.to_last_location);
                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pChild, 15));
                Log.i("tag","latitude==" + pChild.latitude + ",longitude==" + pChild.longitude);
            } else if (curretType == TYPE_LOCATION) {
                curretType = TYPE_AREA;
                typeLocation.setBackgroundResource(R.drawable.love_circle);
                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pArea, 15));
            }
        }
    }

    /**
     * Builds a FenceArea from the child ID, the name and the converted points and sends the create
     * packet; the reply arrives in onEventMainThread(ReturnCreateFenceArea).
     */
    private void uploadArea(String areaName, List<LatLng> latLngs) {
        FenceArea area = new FenceArea(child.getChildrenID(), areaName, Fence.getgooglePoints(latLngs));
        Log.d("fastjson", JSON.toJSONString(new Fence("haha", Fence.getgooglePoints(latLngs))));
        sendPacket(NetWork.getCreateFencePacket(area));
    }

    /**
     * Toggles on the overlay's enabled state. If drawing is on, it cancels and reloads everything
     * through initValueFrist. If it is off, it starts drawing and adds a filled red 300 m circle
     * around the child as a guide.
     */
    private void edit() {
        if (mDrawAreaView.getEnable()) {
            setStatus(STATUS_MONITOR);
            mGoogleMap.clear();
            mPolygonOptions.getPoints().clear();
            initValueFrist();
            mDrawAreaView.clear();
            mDrawAreaView.setEnable(false);
        } else {
            setStatus(STATUS_AREA_SETTING);
            mAreaHint.setText(getString(R.string.text_draw_area));
            mDrawAreaView.setEnable(true);
            mGoogleMap.addCircle(new CircleOptions().center(pChild).fillColor(Color.RED).strokeColor(Color.RED)
                    .strokeWidth(5).radius(300));
        }
    }

    /**
     * Stores the map and sets its UI options, then does the first load; every drawing method
     * depends on mGoogleMap being set here first.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        mGoogleMap.getUiSettings().setCompassEnabled(false);
        mGoogleMap.getUiSettings().setZoomControlsEnabled(true);
        mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
        initValueFrist();
    }
}
