/*
 * Reply to a location-mark query: status, optional message and the list of LocMark entries. The
 * list is kept and returned by reference and is null until set, while getMsg maps a null message
 * to "" so it can be shown directly.
 */
package com.talnelio.watch.child.entity;

import java.io.Serializable;
import java.util.List;

public class BodyQueryLocMark implements Serializable {

	private static final long serialVersionUID = -8784575009540631092L;

	private String status;/*status（字符串，必填）ok：成功，no：失败*/
	private String msg;/*msg（字符串，选填）描述信息*/
	private List<LocMark> locMarks;/*locMarks（结构体数组）*/
	
	public BodyQueryLocMark() {
	}

	public BodyQueryLocMark(String status, String msg, List<LocMark> locMarks) {
		this.status = status;
		this.msg = msg;
		this.locMarks = locMarks;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMsg() {
		return ((msg == null)?"":msg);
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	/**
	 * Returns the same list object that was set, or null if the reply had none.
	 */
	public List<LocMark> getLocMarks() {
		return locMarks;
	}

	public void setLocMarks(List<LocMark> locMarks) {
		this.locMarks = locMarks;
	}

	@Override
	public String toString() {
		return "BodyQueryLocMark [status=" + status + ", msg=" + msg
				+ ", locMarks=" + locMarks + "]";
	}
	
}
