/*
 * Adds an imei string and a list of Wifi entries to BodySimple's status and msg. The getter
 * returns the stored list itself, which may be null.
 */
package com.talnelio.watch.child.entity;

import java.util.List;

/**
 * Reply to asking for the WiFi networks the watch with this imei sees.
 */
public class BodyGetWifi extends BodySimple {

	private static final long serialVersionUID = 1L;
	private String imei;
	private List<Wifi> wifis;

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public List<Wifi> getWifis() {
		return wifis;
	}

	public void setWifis(List<Wifi> wifis) {
		this.wifis = wifis;
	}

}
