/*
 * Reply to updating a location mark: status, optional message and the mark's server-side ID.
 * getMsg turns a null message into "", while the status and ID come back exactly as set.
 */
package com.talnelio.watch.child.entity;

import java.io.Serializable;

public class BodyUpdateLocMark implements Serializable{

	private static final long serialVersionUID = 3465240279293373000L;
	
	private String status;/*status（字符串，必填）ok：成功，no：失败*/
	private String msg;/*msg（字符串，选填）描述信息*/
	private long locMarkID;/*locMarkID（长整型，必填）服务器端位置标记编号*/
	
	public BodyUpdateLocMark() {
	}

	public BodyUpdateLocMark(String status, String msg, long locMarkID) {
		this.status = status;
		this.msg = msg;
		this.locMarkID = locMarkID;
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

	public long getLocMarkID() {
		// Reads 0 when never set, which cannot be told apart from an ID of 0.
		return locMarkID;
	}

	public void setLocMarkID(long locMarkID) {
		this.locMarkID = locMarkID;
	}

	@Override
	public String toString() {
		return "BodyUpdateLocMark [status=" + status + ", msg=" + msg
				+ ", locMarkID=" + locMarkID + "]";
	}


	
	
}
