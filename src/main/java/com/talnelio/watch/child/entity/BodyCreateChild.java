package com.talnelio.watch.child.entity;

import java.io.Serializable;

/**
 * Reply to binding a watch. children is the child bound, filled only on success.
 */
public class BodyCreateChild implements Serializable {

	private static final long serialVersionUID = 1L;
	private String status; // "0" on success
	private String msg; // failure text
	private Child children;

	public BodyCreateChild() {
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

	public Child getChildren() {
		return children;
	}

	public void setChildren(Child children) {
		this.children = children;
	}

	@Override
	public String toString() {
		return "BodyCreateChild [status=" + status + ", msg=" + msg + ", children=" + children + "]";
	}

}
