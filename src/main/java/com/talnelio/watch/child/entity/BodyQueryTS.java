package com.talnelio.watch.child.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Reply to querying parameters of the watch with this imei.
 * Set is the entity class in this package, not java.util.Set.
 */
public class BodyQueryTS implements Serializable {

	private static final long serialVersionUID = 1L;
	private String status; // "0" on success
	private String msg; // failure text
	private String imei;
	private List<Set> parameters;

	public BodyQueryTS() {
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

	public List<Set> getParameters() {
		return parameters;
	}

	public void setParameters(List<Set> parameters) {
		this.parameters = parameters;
	}

	@Override
	public String toString() {
		return "BodyQueryTS [status=" + status + ", msg=" + msg + ", imei=" + imei + ", "
				+ "parameters=" + parameters + "]";
	}

}
