/*
 * Pairs a network's mac and ssid strings and offers an empty constructor and one that sets both.
 * Nothing is validated, so either value may be null or empty.
 */
package com.talnelio.watch.child.entity;

import java.io.Serializable;

/**
 * A WiFi network: its MAC address and name.
 */
public class Wifi implements Serializable {

	private static final long serialVersionUID = 1L;
	private String mac;
	private String ssid;

	public Wifi() {
	}

	public Wifi(String mac, String ssid) {
		this.mac = mac;
		this.ssid = ssid;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	@Override
	public String toString() {
		return "Wifi [mac=" + mac + ", ssid=" + ssid + "]";
	}

}
