package com.talnelio.watch.child.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Reply to querying the family numbers of the watch with this imei.
 */
public class BodyQueryFM implements Serializable {

	private static final long serialVersionUID = 1L;
	private String status; // "0" on success
	private String msg; // failure text
	private String imei;
	private List<FamilyNumber> fms;

	public BodyQueryFM() {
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

	public List<FamilyNumber> getFms() {
		return fms;
	}

	public void setFms(List<FamilyNumber> fms) {
		this.fms = fms;
	}

	@Override
	public String toString() {
		return "BodyQueryFM [status=" + status + ", msg=" + msg + ", imei=" + imei + ", fms=" + fms + "]";
	}

}
