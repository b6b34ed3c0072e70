/*
 * Reply to a fence-area query: status, optional message and the list of FenceArea entries. The
 * list is stored and returned as the same reference without copying, so changes made through
 * getFenceAreas show in this object. getMsg maps a null message to "".
 */
package com.talnelio.watch.child.entity;

import java.io.Serializable;
import java.util.List;

public class BodyGetFenceArea implements Serializable{

	private static final long serialVersionUID = 4837131817780307806L;

	private String status;/*status（字符串，必填）ok：成功，no：失败*/
	private String msg;/*msg（字符串，选填）描述信息*/
	private List<FenceArea> fenceAreas;/*fenceAreas（结构体数组）*/
	
	public BodyGetFenceArea() {
	}

	public BodyGetFenceArea(String status, String msg,
			List<FenceArea> fenceAreas) {
		this.status = status;
		this.msg = msg;
		this.fenceAreas = fenceAreas;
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
	 * May return null when no list was set, so check before iterating.
	 */
	public List<FenceArea> getFenceAreas() {
		return fenceAreas;
	}

	public void setFenceAreas(List<FenceArea> fenceAreas) {
		this.fenceAreas = fenceAreas;
	}

	@Override
	public String toString() {
		return "BodyGetFenceArea [status=" + status + ", msg=" + msg
				+ ", fenceAreas=" + fenceAreas + "]";
	}
	
}
