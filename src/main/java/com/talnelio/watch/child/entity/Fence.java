/*
 * Serializable fence made of a name and polygon vertices. Its helpers turn AMap or Google LatLng
 * lists into the row layout stored in points.
 */
package com.talnelio.watch.child.entity;

import com.amap.api.maps.model.LatLng;

import java.io.Serializable;
import java.util.List;

/**
 * 围栏数据实体类
 */
public class Fence implements Serializable {

	private static final long serialVersionUID = 7826615672061014761L;
	private String name; // 围栏名字
	private double[][] points; // 围栏点的坐标 多边形

	public Fence() {
	}

	public Fence(String name, double[][] points) {
		this.name = name;
		this.points = points;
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
		return "Fence [name=" + name + ", points=" + points + "]";
	}

	/**
	 * Row i holds {latitude, longitude} of list item i; an empty list gives a zero-length array.
	 */
	public static double[][] getamapPoints(List<LatLng> latLngs) {
		double[][] points = new double[latLngs.size()][2];
		for (int i = 0; i < latLngs.size(); i++) {
			points[i][0] = latLngs.get(i).latitude;
			points[i][1] = latLngs.get(i).longitude;
		}
		return points;
	}

	/**
	 * Same layout as getamapPoints, but for Google Maps LatLng, so either map SDK yields
	 * interchangeable arrays.
	 */
	public static double[][] getgooglePoints(List<com.google.android.gms.maps.model.LatLng> latLngs) {
		double[][] points = new double[latLngs.size()][2];
		for (int i = 0; i < latLngs.size(); i++) {
			points[i][0] = latLngs.get(i).latitude;
			points[i][1] = latLngs.get(i).longitude;
		}
		return points;
	}

}
