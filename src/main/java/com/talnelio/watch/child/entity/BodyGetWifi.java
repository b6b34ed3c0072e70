package com.talnelio.watch.child.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Reply to asking for the WiFi networks the watch with this imei sees.
 */
public class BodyGetWifi implements Serializable {

	private static final long serialVersionUID = 1L;
	private String status; // "0" on success
	private String msg; // failure text
	private String imei;
	private List<Wifi> wifis;

	public BodyGetWifi() {
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMsg() {
		// Never returns null: a missing msg reads as "".
		return ((msg == null)?"":msg);
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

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

	@Override
	public String toString() {
		return "BodyGetWifi [status=" + status + ", msg=" + msg + ", imei=" + imei + ", wifis=" + wifis + "]";
	}

}
