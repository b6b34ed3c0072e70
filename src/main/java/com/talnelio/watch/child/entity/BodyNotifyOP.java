package com.talnelio.watch.child.entity;

import java.io.Serializable;

/**
 * Reply to an operation sent to a watch. operation is the one sent: CALLLOC, DIALBACK,
 * CALLPHOTO or CLOSE.
 */
public class BodyNotifyOP implements Serializable {

	private static final long serialVersionUID = 1L;
	private String status; // "0" on success
	private String msg; // failure text
	private String operation;

	public BodyNotifyOP() {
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

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	@Override
	public String toString() {
		return "BodyNotifyOP [status=" + status + ", msg=" + msg + ", operation=" + operation + "]";
	}

}
