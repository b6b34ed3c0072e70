/*
 * Pairs a watch-side and a phone-side location string for one device at one time, sortable by
 * time.
 */
package com.talnelio.watch.child.entity;

public class CompareLoc implements Comparable<CompareLoc> {
	private String imei;
	private String time;
	private String watchLoc; //手表定位
	private String phoneLoc; //手机定位

	public CompareLoc() {
	}

	public CompareLoc(String imei, String time, String watchLoc, String phoneLoc) {
		this.imei = imei;
		this.time = time;
		this.watchLoc = watchLoc;
		this.phoneLoc = phoneLoc;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getWatchLoc() {
		return watchLoc;
	}

	public void setWatchLoc(String watchLoc) {
		this.watchLoc = watchLoc;
	}

	public String getPhoneLoc() {
		return phoneLoc;
	}

	public void setPhoneLoc(String phoneLoc) {
		this.phoneLoc = phoneLoc;
	}

	/**
	 * Sorts newest first by parsing both time strings as longs: times 100 and 200 put the 200
	 * entry first. A null or non-numeric time throws NumberFormatException.
	 */
	@Override
	public int compareTo(CompareLoc another) {
		return Long.compare(Long.parseLong(another.getTime()), Long.parseLong(getTime()));
	}

}
