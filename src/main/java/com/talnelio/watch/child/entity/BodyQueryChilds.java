package com.talnelio.watch.child.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Reply to querying the children of the account.
 */
public class BodyQueryChilds implements Serializable {

	private static final long serialVersionUID = 1L;
	private String status; // "0" on success
	private String msg; // failure text
	private List<Child> childrens;

	public BodyQueryChilds() {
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

	public List<Child> getChildrens() {
		return childrens;
	}

	public void setChildrens(List<Child> childrens) {
		this.childrens = childrens;
	}

	@Override
	public String toString() {
		return "BodyQueryChilds [status=" + status + ", msg=" + msg + ", childrens=" + childrens + "]";
	}

}
