package com.talnelio.watch.child.entity;

import java.io.Serializable;

/**
 * Reply to registering an account.
 */
public class BodyRegister implements Serializable {

	private static final long serialVersionUID = 1L;
	private String status; // "0" on success
	private String msg; // failure text

	public BodyRegister() {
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

	@Override
	public String toString() {
		return "BodyRegister [status=" + status + ", msg=" + msg + "]";
	}

}
