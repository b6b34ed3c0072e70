/*
 * Stores a position as two doubles plus locType and address, and converts it on demand to the
 * point type of either map library. Each converter builds a fresh object from the current lat and
 * lon, so a later setter call shows up only in points made after it.
 */
package com.talnelio.watch.child.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.amap.api.maps.model.LatLng;

import java.io.Serializable;

/**
 * A watch location: latitude and longitude in degrees, how it was found (locType 0 GPS, 1 GPS
 * and WiFi, 2 WiFi) and its address text.
 */
public class Loc implements Serializable {

	private static final long serialVersionUID = 1L;
	private double lat;
	private double lon;
	private int locType;
	private String address;

	public Loc() {
	}

	/**
	 * Sets only the coordinates, so locType stays 0 and address stays null.
	 */
	public Loc(double lat, double lon) {
		this.lat = lat;
		this.lon = lon;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public int getLocType() {
		return locType;
	}

	public void setLocType(int locType) {
		this.locType = locType;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * A new AMap point on every call. Not a JSON property, so it is neither stored nor sent.
	 */
	@JSONField(serialize = false)
	public LatLng getaMapLatLng() {
		return new LatLng(lat, lon);
	}

	/**
	 * A new Google Maps point on every call. Not a JSON property, so it is neither stored nor sent.
	 */
	@JSONField(serialize = false)
	public com.google.android.gms.maps.model.LatLng getgoogleMapLatLng() {
		return new com.google.android.gms.maps.model.LatLng(lat, lon);
	}

	@Override
	public String toString() {
		return "Loc [lat=" + lat + ", lon=" + lon + ", locType=" + locType + ", address=" + address + "]";
	}

}
