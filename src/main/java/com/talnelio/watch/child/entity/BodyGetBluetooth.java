/*
 * Adds the imei and mac strings to BodySimple's status and msg. Both are stored as given, with no
 * parsing or format check, and are null until set.
 */
package com.talnelio.watch.child.entity;

/**
 * Reply to asking for the Bluetooth address of the watch with this imei: 12 hex digits, no
 * separators.
 */
public class BodyGetBluetooth extends BodySimple {

	private static final long serialVersionUID = 1L;
	private String imei;
	private String mac;

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

}
