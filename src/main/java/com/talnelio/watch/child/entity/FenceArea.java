/*
 * Stores a polygon fence for one child and tests whether a location lies inside it.
 * containLocation calls containPoint, which converts the location and every vertex with
 * CoordinateConvert.fromGpsToAMap. It then runs a crossing-count test on their E6 integer
 * coordinates. containLocation also rejects positions within a type-dependent radius of any
 * vertex. points must be non-null, with rows of at least two values, before any conversion or test
 * is called.
 */
package com.talnelio.watch.child.entity;

import android.graphics.Rect;

import com.amap.api.location.core.CoordinateConvert;
import com.amap.api.location.core.GeoPoint;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 多边形围栏实体类
 */
public class FenceArea implements Serializable {

	private static final long serialVersionUID = 4428307733885353583L;
	private long childrenID; // 手表ID
	private String name; // 围栏名字
	private double[][] points; // 围栏点的坐标 多边形

	public FenceArea() {
	}

	public FenceArea(long childrenID, String name, double[][] points) {
		this.childrenID = childrenID;
		this.name = name;
		this.points = points;
	}

	public long getChildrenID() {
		return childrenID;
	}

	public void setChildrenID(long childrenID) {
		this.childrenID = childrenID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double[][] getPoints() {
		return points;
	}

	public void setPoints(double[][] points) {
		this.points = points;
	}

	@Override
	public String toString() {
		return "Area [wearID=" + childrenID + ", name=" + name + ", points=" + points + "]";
	}

	/**
	 * Rebuilds a fresh points array through AMap LatLng objects, so the returned Fence does not
	 * share this object's array.
	 */
	public Fence getterFence() {
		return new Fence(getName(), Fence.getamapPoints(getaMapLatLngList()));
	}

	public List<LatLng> getaMapLatLngList() {
		return toAMapLatLngList(points);
	}

	public List<com.google.android.gms.maps.model.LatLng> getgoogleLatLngList() {
		return toGoogleLatLngList(points);
	}

	private List<LatLng> toAMapLatLngList(double[][] points) {
		List<LatLng> latLngs = new ArrayList<>();
		for (int i = 0; i < points.length; i++) {
			latLngs.add(new LatLng(points[i][0], points[i][1]));
		}
		return latLngs;
	}

	private List<com.google.android.gms.maps.model.LatLng> toGoogleLatLngList(double[][] points) {
		List<com.google.android.gms.maps.model.LatLng> latLngs = new ArrayList<>();
		for (int i = 0; i < points.length; i++) {
			latLngs.add(new com.google.android.gms.maps.model.LatLng(points[i][0], points[i][1]));
		}
		return latLngs;
	}

	/**
	 * 判断当前位置loc是否在多边形中
	 * 且与多边形各顶点的距离都不小于按定位类型取的半径
	 */
	public boolean containLocation(Loc loc) {
		// locType 0 and 2 use 50 and type 1 uses 200. Any other type leaves 0, and no distance is
		// below 0, so no vertex rejects the point. Example: type 1 with a point 150 m from a
		// vertex returns false.
		int radius = 0;
		if(loc.getLocType() == 0){
			radius = 50;
		}else if(loc.getLocType() == 1){
			radius = 200;
		}else if(loc.getLocType() == 2){
			radius = 50;
		}
		if (containPoint(loc)) {
			List<LatLng> latLngs = getaMapLatLngList();
			for (LatLng latLng : latLngs) {
				// calculateLineDistance returns metres, so radius is in metres.
				float dis = AMapUtils.calculateLineDistance(loc.getaMapLatLng(), latLng);
				if (dis < radius)
					return false;
			}
			return true;
		}
		return false;
	}

	/* ------------------------------------------
	 * - - - - -	判断多边形中是否包含某一定点 - - - - - 	
	 * ------------------------------------------ */
	
	private boolean containPoint(Loc loc) {
		boolean isIn = false;
		List<LatLng> latLngs = getaMapLatLngList();
		if (latLngs != null && latLngs.size() != 0) {
			LatLng mLatLng = loc.getaMapLatLng();
			GeoPoint pos = CoordinateConvert.fromGpsToAMap(mLatLng.latitude, mLatLng.longitude);
			GeoPoint[] posArray = new GeoPoint[latLngs.size()];
			for (int i = 0; i < posArray.length; i++) {
				LatLng latLng = latLngs.get(i);
				posArray[i] = CoordinateConvert.fromGpsToAMap(latLng.latitude, latLng.longitude);
			}
			// A result of 0 (on an edge) counts as inside, as does 1; only -1 is outside.
			if (isPointInPolygon(pos, posArray) != -1) {
				isIn = true;
			}
		}
		return isIn;
	}

	/**
	 * Returns 1 inside, 0 on an edge, and -1 outside or beyond the bounding rectangle. Edge i runs
	 * to vertex i+1, and the last edge wraps to vertex 0 to close the ring. An odd count of
	 * crossings means inside.
	 */
	private static int isPointInPolygon(GeoPoint pos, GeoPoint[] posArray) {
		int flag = -1;
		Rect maxRect = getMaxRect(posArray);
		// Rect.contains is half-open, so a point at the box's maximum latitude or longitude fails
		// here before any edge is tested.
		if (maxRect.contains(pos.getLatitudeE6(), pos.getLongitudeE6())) {
			int m = 0;
			int flage;
			for (int i = 0; i < posArray.length; i++) {
				if (i == posArray.length - 1) {
					flage = isIntersersectant(pos, posArray[i], posArray[0]);
				} else {
					flage = isIntersersectant(pos, posArray[i], posArray[i + 1]);
				}
				if (flage == 0) {
					return 0;
				} else if (flage == 1) {
					m += 1;
				}
			}
			if (m % 2 != 0) {
				flag = 1;
			}
		}
		return flag;
	}

	/**
	 * Casts a ray from the point toward lower latitude and classifies one edge: 0 if the point
	 * lies on it, 1 if the ray crosses it, -1 otherwise.
	 */
	private static int isIntersersectant(GeoPoint posPoint, GeoPoint posLine1, GeoPoint posLine2) {
		double minLat;
		double maxLat;
		double minlon, maxlon;
		int result;
		if (posLine1.getLatitudeE6() > posLine2.getLatitudeE6()) {
			minLat = posLine2.getLatitudeE6();
			maxLat = posLine1.getLatitudeE6();
		} else {
			minLat = posLine1.getLatitudeE6();
			maxLat = posLine2.getLatitudeE6();
		}
		if (posLine1.getLongitudeE6() > posLine2.getLongitudeE6()) {
			minlon = posLine2.getLongitudeE6();
			maxlon = posLine1.getLongitudeE6();
		} else {
			minlon = posLine1.getLongitudeE6();
			maxlon = posLine2.getLongitudeE6();
		}
		if (posPoint.getLongitudeE6() < minlon || posPoint.getLongitudeE6() > maxlon
				|| posPoint.getLatitudeE6() < minLat) {
			result = -1;
		} else if ((int) minlon == (int) maxlon) {
			if (posPoint.getLatitudeE6() > minLat && posPoint.getLatitudeE6() < maxLat) {
				result = 0;
			} else {
				result = -1;
			}
		} else {
			// Interpolates the edge's latitude at the point's longitude, multiplying in long
			// because the product of two E6 differences can exceed int range. Example: for edge
			// (0,0)-(10,10) and a point at lat 8, lon 5, x = 0 + 5*10/10 = 5. That is below 8, so
			// the result is 1.
			double x = posLine1.getLatitudeE6()
					+ ((long) (posPoint.getLongitudeE6() - posLine1.getLongitudeE6())
							* (posLine2.getLatitudeE6() - posLine1.getLatitudeE6()))
							/ (posLine2.getLongitudeE6() - posLine1.getLongitudeE6());
			if ((int) x == posPoint.getLatitudeE6()) {
				result = 0;
			} else {
				if (x > posPoint.getLatitudeE6()) {
					result = -1;
				} else if ((int) maxlon == posPoint.getLongitudeE6()) {
					result = -1;
				} else {
					result = 1;
				}
			}

		}
		return result;
	}

	/**
	 * Latitude is the rectangle's x axis and longitude its y axis. The method needs at least one
	 * vertex, which containPoint ensures.
	 */
	private static Rect getMaxRect(GeoPoint[] posArray) {
		double maxLat, minLat;
		double maxLon, minLon;
		minLat = maxLat = posArray[0].getLatitudeE6();
		minLon = maxLon = posArray[0].getLongitudeE6();
		for (int i = 1; i < posArray.length; i++) {
			if (posArray[i].getLatitudeE6() < minLat) {
				minLat = posArray[i].getLatitudeE6();
			}
			if (posArray[i].getLatitudeE6() > maxLat) {
				maxLat = posArray[i].getLatitudeE6();
			}
			if (posArray[i].getLongitudeE6() < minLon) {
				minLon = posArray[i].getLongitudeE6();
			}
			if (posArray[i].getLongitudeE6() > maxLon) {
				maxLon = posArray[i].getLongitudeE6();
			}
		}
		return new Rect((int) minLat, (int) minLon, (int) maxLat, (int) maxLon);
	}

}
