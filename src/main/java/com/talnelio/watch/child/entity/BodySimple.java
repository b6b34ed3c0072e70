/*
 * Base of most reply bodies here: subclasses add their own fields and inherit status, msg and
 * these accessors. getStatus returns the raw value, so a caller comparing it with "0" must allow
 * for null.
 */
package com.talnelio.watch.child.entity;

import java.io.Serializable;

/**
 * Reply that carries only a status and a message.
 */
public class BodySimple implements Serializable {

	private static final long serialVersionUID = 1L;
	private String status; // "0" on success
	private String msg; // failure text

	public BodySimple() {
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
		// Prints the raw msg field, so a missing message shows as "null" here even though getMsg
		// gives "".
		return "BodySimple [status=" + status + ", msg=" + msg + "]";
	}

}
