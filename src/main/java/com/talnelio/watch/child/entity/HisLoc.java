/*
 * Holds one Loc together with the imei and time of the report. Its natural order compares the
 * times as numbers, so sorting a list puts the oldest entry first.
 */
package com.talnelio.watch.child.entity;

import java.io.Serializable;

/**
 * One reported location of a watch, at time yyyyMMddHHmmss.
 */
public class HisLoc implements Serializable, Comparable<HisLoc> {

	private static final long serialVersionUID = 1L;
	private String imei;
	private Loc loc;
	private String time;

	public HisLoc() {
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public Loc getLoc() {
		return loc;
	}

	public void setLoc(Loc loc) {
		this.loc = loc;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	@Override
	public int compareTo(HisLoc another) {
		// Oldest first. Both times must parse as long.
		long d = Long.parseLong(getTime()) - Long.parseLong(another.getTime());
		// Reducing the long difference to -1, 0 or 1 avoids the overflow a cast to int would
		// cause. Two times a year apart differ by 10^10, which is above the largest int.
		return d < 0 ? -1 : (d > 0 ? 1 : 0);
	}

	@Override
	public String toString() {
		return "HisLoc [imei=" + imei + ", loc=" + loc + ", time=" + time + "]";
	}

}
