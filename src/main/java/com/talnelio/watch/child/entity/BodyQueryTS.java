/*
 * Extends BodyPushTS, so it cannot also extend BodySimple and declares its own status and msg with
 * the same accessors. getStatus may return null, while getMsg never does.
 */
package com.talnelio.watch.child.entity;

/**
 * Reply to querying parameters of the watch with this imei.
 * The same body as BodyPushTS, with the reply's status and msg.
 */
public class BodyQueryTS extends BodyPushTS {

	private static final long serialVersionUID = 1L;
	private String status; // "0" on success
	private String msg; // failure text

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
}
