/*
 * Carries the server's reply to creating a location mark: status, optional message, the children
 * ID and the new mark's server-side ID. Only getMsg adjusts its value, returning "" when no
 * message was set; the other getters return the fields as stored.
 */
package com.talnelio.watch.child.entity;

import java.io.Serializable;

public class BodyCreateLocMark implements Serializable{

	private static final long serialVersionUID = 446429171098992995L;

	private String status;/*status（字符串，必填）ok：成功，no：失败*/
	private String msg;/*msg（字符串，选填）描述信息*/
	private long childrenID;/*childrenID（长整型，必填）服务器端儿童ID。成功时返回该值*/
	private long locMarkID;/*locMarkID（长整型，必填）服务器端位置标记编号*/
	
	public BodyCreateLocMark() {
	}

	public BodyCreateLocMark(String status, String msg, long childrenID,
			long locMarkID) {
		this.status = status;
		this.msg = msg;
		this.childrenID = childrenID;
		this.locMarkID = locMarkID;
	}

	/**
	 * Null until set when built with the no-argument constructor, so compare with the literal
	 * first.
	 */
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
	public long getChildrenID() {
		return childrenID;
	}
	public void setChildrenID(long childrenID) {
		this.childrenID = childrenID;
	}
	/**
	 * Reads 0 when never set, which cannot be told apart from a real ID of 0.
	 */
	public long getLocMarkID() {
		return locMarkID;
	}
	public void setLocMarkID(long locMarkID) {
		this.locMarkID = locMarkID;
	}

	@Override
	public String toString() {
		return "BodyCreateLocMark [status=" + status + ", msg=" + msg
				+ ", childrenID=" + childrenID + ", locMarkID=" + locMarkID
				+ "]";
	}
	
}
