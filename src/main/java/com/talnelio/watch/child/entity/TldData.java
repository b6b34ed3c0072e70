/*
 * Groups one watch's latest report: a Loc, battery and step counts, the report time as a string,
 * and the WiFi networks the watch sees. Nothing is derived or checked, so power and steps have no
 * enforced range, and a missing loc or wifis list stays null.
 */
package com.talnelio.watch.child.entity;

import java.io.Serializable;
import java.util.List;

/**
 * The latest data a watch reported: location, battery in percent, steps, its WiFi list.
 * time is yyyyMMddHHmmss.
 */
public class TldData implements Serializable {

	private static final long serialVersionUID = 1L;
	private String imei;
	private Loc loc;
	private int power; // battery, percent
	private int steps;
	private String time;
	private List<Wifi> wifis; // WiFi networks the watch sees

	public TldData() {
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

	public int getPower() {
		return power;
	}

	public void setPower(int power) {
		this.power = power;
	}

	public int getSteps() {
		return steps;
	}

	public void setSteps(int steps) {
		this.steps = steps;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public List<Wifi> getWifis() {
		return wifis;
	}

	public void setWifis(List<Wifi> wifis) {
		this.wifis = wifis;
	}

	@Override
	public String toString() {
		// The wifis list prints through each Wifi's own toString, so the log shows every network's
		// mac and ssid.
		return "TldData [imei=" + imei + ", loc=" + loc + ", power=" + power + ", steps=" + steps + ", "
				+ "time=" + time + ", wifis=" + wifis + "]";
	}

}
