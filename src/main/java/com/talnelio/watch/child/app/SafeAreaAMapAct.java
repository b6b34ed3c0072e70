/*
 * Shows the current child's last known position and the stored safe-area polygon on an AMap, and
 * lets the user draw a new polygon and upload it. The position comes from the local TldData store
 * and the polygon from FenceAreaDAOImpl. When nothing usable is stored on first load, a fence
 * request is sent, and ReturnGetFenceArea saves the reply and redraws. Drawing happens on a
 * DrawAreaView laid over the map; onDrawEnd converts its screen points into the shared
 * mPolygonOptions, which the save button uploads and ReturnCreateFenceArea stores before closing.
 * setStatus switches panels between the monitor, drawing and confirm states, and curretType
 * records where the locate button points.
 */
package com.talnelio.watch.child.app;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolygonOptions;
import com.talnelio.watch.child.R;
import com.talnelio.watch.child.dbs.FenceAreaDAOImpl;
import com.talnelio.watch.child.dbs.TldDataDAOImpl;
import com.talnelio.watch.child.entity.Child;
import com.talnelio.watch.child.entity.Fence;
import com.talnelio.watch.child.entity.FenceArea;
import com.talnelio.watch.child.entity.Loc;
import com.talnelio.watch.child.entity.MyPacket;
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

/**
 * 电子围栏
 */
public class SafeAreaAMapAct extends BaseAct implements View.OnClickListener,
		OnDrawAreaListener {
	/**
	 * Values of curretType: TYPE_LOCATION means the camera is on pChild, TYPE_AREA means it is on
	 * pArea.
	 */
	private static final int TYPE_LOCATION = 1, TYPE_AREA = 2;

	/**
	 * UI states applied by setStatus: monitoring, drawing in progress, and confirming a drawn area
	 * with the save/redraw buttons.
	 */
	private final int STATUS_MONITOR = 0;
	private final int STATUS_AREA_SETTING = 1;
	private final int STATUS_AREA_SETTING_SURE = 2;

	private MapView mMapView;
	private AMap mMap;
	private DrawAreaView mDrawAreaView;
	private LinearLayout mUserInfoRoot;
	private LinearLayout mUserNameRoot;
	private ImageView mIcon;
	private TextView tvName, tvDis;
	private TitleBar titleBar;
	private TextView mAreaHint;
	private LinearLayout mBottomButton;

	private Child child;
	private TldData tldData;
	private FenceArea area;
	/**
	 * pChild is the child's position or the default point; pArea starts equal to it and later
	 * becomes the stored polygon's centre or the camera centre after a draw.
	 */
	private LatLng pChild;
	private LatLng pArea;
	private int curretType;
	private ImageView typeLocation;

	// 地图标注
	private PolygonOptions mPolygonOptions;

	/** 网络请求返回数据处理 **/
	public void onEventMainThread(ReturnCreateFenceArea mReturn) {
		// Hides the progress shown when save was pressed.
		dismiss();
		if (!mReturn.getBody().getStatus().equals("0")) {
			showTip(mReturn.getBody().getMsg());
		} else {
			// The local copy is written only when the reply names the current child; on any
			// success the screen closes. The points are read from mPolygonOptions, which still
			// holds the uploaded polygon.
			if (child.getChildrenID() == mReturn.getBody().getChildrenID()) {
				FenceArea fa = new FenceArea(child.getChildrenID(), "科苑北", Fence.getamapPoints(mPolygonOptions.getPoints()));
				FenceAreaDAOImpl fenceAreaDAOImpl = new FenceAreaDAOImpl(this);
				fenceAreaDAOImpl.updateOrInsert(Util.getPhone(this), fa);
			}
			back();
		}
	}

	/**
	 * Reply to the fence request sent by refresh(true). After saving, it redraws with
	 * refresh(false), so an area that is still empty does not send another request.
	 */
	public void onEventMainThread(ReturnGetFenceArea mReturn) {
		if (!mReturn.getBody().getStatus().equals("0")) {
			showTip(mReturn.getBody().getMsg());
		} else {
			FenceAreaDAOImpl fenceAreaDAOImpl = new FenceAreaDAOImpl(this);
			fenceAreaDAOImpl.updateFenceArea(Util.getPhone(this), mReturn.getBody().getFenceAreas());
			refresh(false);
		}
	}

	/** 初始化 **/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_safe_area_amap);
		EventBus.getDefault().register(this);
		child = Util.getCurrentChild(this);
		FrameLayout mMapRoot = (FrameLayout) findViewById(R.id.MapRoot);

		 mMapView = (MapView) findViewById(R.id.area_amap);
		 // The MapView needs its lifecycle forwarded (onCreate here, plus onResume, onPause and
		 // onDestroy below), and getMap is called only after this.
		 mMapView.onCreate(savedInstanceState);

		if (mMap == null) {
			 mMap = mMapView.getMap();
		}
		mMap.getUiSettings().setScaleControlsEnabled(true);// 显示地图上的标尺,缩放级别
		mMap.getUiSettings().setZoomControlsEnabled(false);// 控制可视化缩放工具的显示

		// Added last to MapRoot, so it lies on top of the map; it stays disabled until drawing
		// starts.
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

		// 添加标注
		mPolygonOptions = new PolygonOptions();
		mPolygonOptions.strokeColor(Color.BLACK);
		// Style shared by stored and drawn areas: black outline and an ARGB fill of low alpha.
		mPolygonOptions.fillColor(0x2A0000FF);
		mPolygonOptions.strokeWidth(6);
		// Points accumulate through add() in refresh and onDrawEnd, so the list must be empty
		// before a polygon is rebuilt.
		mPolygonOptions.getPoints().clear();
		initValueFrist();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	
	/**
	 * 在activity执行onDestroy时执行mMapView.onDestroy()，销毁地图
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Frees the map after leaving the bus, in step with the other forwarded lifecycle calls.
		mMapView.onDestroy();
	}

	

	private void initTitleBar() {
		titleBar.setTitleAndListener(getString(R.string.item_safe_area), getString(R.string.text_edit), new TitleBar.OnTitleBarClickListener() {
			@Override
			public void onClick(boolean isBack) {
				// The right title button toggles drawing on and off through edit().
				if (isBack)
					back();
				else
					edit();
			}
		});
	}

	private void initValueFrist() {
		// Removes earlier markers, circles and polygons so refresh draws everything again from
		// scratch.
		mMap.clear();
		// 刷新位置
		TldDataDAOImpl tldDataDAOImpl = new TldDataDAOImpl(this);
		// Latest stored data for this child's IMEI; it may be null, in which case an empty Loc is
		// used.
		tldData = tldDataDAOImpl.getTldData(child.getImei());
		
		Loc loc = new Loc();
		if (tldData != null)
			loc = tldData.getLoc();
		// A location with latitude and longitude both 0 counts as missing, so the map uses
		// Util.DEFAULT_LAT/LON instead.
		if (loc != null && (loc.getLat() != 0 || loc.getLon() != 0)) {
			pChild = loc.getaMapLatLng();
		} else {
			pChild = new LatLng(Util.DEFAULT_LAT, Util.DEFAULT_LON);
		}
		// Until a fence is known, the area point equals the child point and locate mode is
		// TYPE_LOCATION.
		pArea = pChild;

		curretType = TYPE_LOCATION;

		// Avatar cache keyed by the child ID as a string; when no entry exists, the default
		// drawable is used.
		Bitmap bm = Util.bitmapsMap.get("" + child.getChildrenID());
		if (bm != null) {
			mIcon.setImageBitmap(bm);
		} else {
			mIcon.setImageResource(R.drawable.share_male);
		}

		tvName.setText(child.getChildrenName());
		refresh(true);
	}

	/**
	 * Draws the child's marker, then loads the fence stored for the logged-in phone and child.
	 * isFirst decides whether a missing or empty fence triggers a server request.
	 */
	protected void refresh(boolean isFirst) {
		// 1.设置坐标
		addMark();

		// 2.本地获取围栏
		FenceAreaDAOImpl fenceAreaDAOImpl = new FenceAreaDAOImpl(this);
		area = fenceAreaDAOImpl.getFenceArea(Util.getPhone(this), child.getChildrenID());

		if (area == null) {
			// A null area and an area with no points are handled the same way: a request on first
			// load only, the no-area text, and the camera on the child.
			if(isFirst){
				MyPacket pkg = NetWork.getGetFencePacket(child.getChildrenID());
				NetWork.newInstance().send(pkg);
			}
			tvDis.setText(getString(R.string.text_no_safe_area));
			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pChild, 15));
		} else {
			List<LatLng> latLngList = area.getaMapLatLngList();
			if (latLngList.size() ==0) {
				if(isFirst){
					MyPacket pkg = NetWork.getGetFencePacket(child.getChildrenID());
					NetWork.newInstance().send(pkg);
				}
				tvDis.setText(getString(R.string.text_no_safe_area));
				mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pChild, 15));
			} else {
				tvDis.setText(getString(R.string.text_set_area_ok));
				// Bounding box of the points. The flag seeds min and max from the first point so
				// that the zero starting values never count. For example, points (22.5, 113.9) and
				// (22.6, 114.0) give the centre (22.55, 113.95).
				double maxLatitude = 0;// 纬度
				double minLatitude = 0;
				double maxLongitude = 0;// 经度
				double minLongitude = 0;
				boolean flag = true;
				for(LatLng latLng : latLngList){
					// Appends to the shared mPolygonOptions; onCreate and edit clear the list
					// before the refresh they lead to.
					mPolygonOptions.add(latLng);
					if (flag) {
						flag = false;
						maxLatitude = latLng.latitude;// 纬度
						minLatitude = latLng.latitude;
						maxLongitude = latLng.longitude;// 经度
						minLongitude = latLng.longitude;
					}
					if (latLng.latitude > maxLatitude) {
						maxLatitude = latLng.latitude;
					}
					if (latLng.latitude < minLatitude) {
						minLatitude = latLng.latitude;
					}
					if (latLng.longitude > maxLongitude) {
						maxLongitude = latLng.longitude;
					}
					if (latLng.longitude < minLongitude) {
						minLongitude = latLng.longitude;
					}
				}
				mMap.addPolygon(mPolygonOptions);
				double centerLatitude = (maxLatitude + minLatitude) / 2;
				double centerLongitude = (maxLongitude + minLongitude) / 2;
				Log.i("tag", "移动到中点：" + centerLatitude + "，" + centerLongitude);

				// The box centre becomes pArea and locate mode switches to TYPE_AREA; the camera
				// then moves to it at zoom 15.
				setAreaType(new LatLng(centerLatitude, centerLongitude));
				mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pArea, 15));
			}
		}
	}

	/**
	 * Marker at pChild plus a red ring with radius 50 when the location type is 0, and 200
	 * otherwise, including when no TldData exists.
	 */
	private void addMark() {
		MarkerOptions item = new MarkerOptions();
		item.position(pChild);
		BitmapDescriptor mark = BitmapDescriptorFactory.fromResource(R.drawable.tab_location_chose);
		item.icon(mark);

		mMap.addMarker(item);
		
		
		if(tldData !=null && tldData.getLoc() != null && tldData.getLoc().getLocType() == 0){
			mMap.addCircle(new CircleOptions().center(pChild).fillColor(Color.TRANSPARENT)
					.strokeColor(Color.RED).strokeWidth(5).radius(50));
		}else{
			mMap.addCircle(new CircleOptions().center(pChild).fillColor(Color.TRANSPARENT)
					.strokeColor(Color.RED).strokeWidth(5).radius(200));
		}
	}

	/**
	 * Records the target and switches the icon but does not move the camera.
	 */
	private void setAreaType(LatLng centerGeoPoint) {
		pArea = centerGeoPoint;
		curretType = TYPE_AREA;
		typeLocation.setBackgroundResource(R.drawable.love_circle);
	}

	/**
	 * STATUS_AREA_SETTING_SURE leaves mUserNameRoot and mAreaHint as the previous state set them.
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

	@Override
	public void onDrawStart() {

	}

	@Override
	public void onDrawEnd(ArrayList<DrawAreaView.Position> posArray) {
		// Clears and disables the overlay so that later touches reach the map again.
		mDrawAreaView.clear();
		mDrawAreaView.setEnable(false);
		setStatus(STATUS_AREA_SETTING_SURE);

		// The map and point list are reset, then the marker and a 300 radius filled red circle are
		// drawn again before the new polygon.
		mMap.clear();
		mPolygonOptions.getPoints().clear();
		addMark();
		mMap.addCircle(new CircleOptions().center(pChild).fillColor(Color.RED).strokeColor(Color.RED).strokeWidth(5).radius(300));
		// 屏幕坐标转经纬度坐标
		Projection mProjection = mMap.getProjection();
		LatLng mLatLng;
		for (DrawAreaView.Position pos : posArray) {
			mLatLng = mProjection.fromScreenLocation(new Point(pos.x, pos.y));
			mPolygonOptions.add(mLatLng);
			Log.i("tag", "经度==" + mLatLng.latitude + " 纬度==" + mLatLng.longitude);
		}
		mMap.addPolygon(mPolygonOptions);

		// After a draw, pArea is the current map centre rather than the polygon's own centre.
		CameraPosition cp = mMap.getCameraPosition();
		LatLng target = cp.target;// 当前地图中心点的经纬度

		setAreaType(target);

		// invalidateOptionsMenu exists only from HONEYCOMB on, hence the version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			invalidateOptionsMenu();
		}
	}

	@Override
	public void onDrawCancel() {
		// Called when the draw view rejects a drawing; only a tip is shown and drawing stays
		// active.
		showTip(getString(R.string.text_useless_area));
	}

	@Override
	public void onClick(View view) {
		// Every button except the locate toggle needs a network connection; without one, only a
		// tip appears.
		if (view.getId() != R.id.gmas_location_type && !SocketUtil.getNetWorkInfo(this)) {
			showTip(getString(R.string.text_net_err));
		} else if (view.getId() == R.id.leftButton) {
			showProgress(getString(R.string.text_saving_data));
			// Uploads the current points under a fixed name; the progress is dismissed when
			// ReturnCreateFenceArea arrives.
			uploadArea("科苑北", mPolygonOptions.getPoints());
		} else if (view.getId() == R.id.rightButton) {
			setStatus(STATUS_AREA_SETTING);
			mDrawAreaView.setEnable(true);
		} else if (view.getId() == R.id.gmas_location_type) {
			// Each press swaps between child and area targets and moves the camera there at zoom
			// 15.
			if (curretType == TYPE_AREA) {
				curretType = TYPE_LOCATION;
				typeLocation.setBackgroundResource(R.drawable.to_last_location);
				mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pChild, 15));
				Log.i("tag", "latitude==" + pChild.latitude + ",longitude==" + pChild.longitude);
			} else if (curretType == TYPE_LOCATION) {
				curretType = TYPE_AREA;
				typeLocation.setBackgroundResource(R.drawable.love_circle);
				mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pArea, 15));
			}
		}
	}

	/**
	 * Builds the FenceArea from the points and sends it without waiting; the reply is handled on
	 * the bus. The logged Fence is serialised for the log only.
	 */
	private void uploadArea(String safeAreaName, List<LatLng> list) {
		FenceArea fa = new FenceArea(child.getChildrenID(), safeAreaName, Fence.getamapPoints(list));
		Log.d("fastjson", JSON.toJSONString(new Fence("haha", Fence.getamapPoints(list))));
		MyPacket pkg = NetWork.getCreateFencePacket(fa);
		NetWork.newInstance().send(pkg);
	}

	private void edit() {
		// While drawing, pressing edit cancels: monitor state, a full reload from local data
		// (refresh(true), which may send a fence request again) and a disabled overlay. Otherwise
		// it enters drawing mode with a hint and a 300 radius red circle around the child.
		if (mDrawAreaView.getEnable()) {
			setStatus(STATUS_MONITOR);
			mMap.clear();
			mPolygonOptions.getPoints().clear();
			initValueFrist();
			mDrawAreaView.clear();
			mDrawAreaView.setEnable(false);
		} else {
			setStatus(STATUS_AREA_SETTING);
			mAreaHint.setText(getString(R.string.text_draw_area));
			mDrawAreaView.setEnable(true);

			mMap.addCircle(new CircleOptions().center(pChild).fillColor(Color.RED)
					.strokeColor(Color.RED).strokeWidth(5).radius(300));
		}
	}
}
