package com.talnelio.watch.child.entity;

import java.io.Serializable;

/**
 * Reply to asking for the Bluetooth address of the watch with this imei: 12 hex digits, no
 * separators.
 */
public class BodyGetBluetooth implements Serializable {

	private static final long serialVersionUID = 1L;
	private String status; // "0" on success
	private String msg; // failure text
	private String imei;
	private String mac;

	public BodyGetBluetooth() {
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

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	@Override
	public String toString() {
		return "BodyGetBluetooth [status=" + status + ", msg=" + msg + ", imei=" + imei + ", "
				+ "mac=" + mac + "]";
	}

}
