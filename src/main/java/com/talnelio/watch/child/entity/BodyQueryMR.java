package com.talnelio.watch.child.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Reply to querying the quiet periods of the watch with this imei.
 */
public class BodyQueryMR implements Serializable {

	private static final long serialVersionUID = 1L;
	private String status; // "0" on success
	private String msg; // failure text
	private String imei;
	private List<QuietTime> mrs;

	public BodyQueryMR() {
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

	public List<QuietTime> getMrs() {
		return mrs;
	}

	public void setMrs(List<QuietTime> mrs) {
		this.mrs = mrs;
	}

	@Override
	public String toString() {
		return "BodyQueryMR [status=" + status + ", msg=" + msg + ", imei=" + imei + ", mrs=" + mrs + "]";
	}

}
