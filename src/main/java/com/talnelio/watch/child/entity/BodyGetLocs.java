/*
 * Reply to a history-location query: status, message and an optional list of HisLoc entries. The
 * list reference is kept as given and may be null when absent. getMsg returns "" instead of null,
 * and toString prints the list through the list's own toString.
 */
package com.talnelio.watch.child.entity;

import java.io.Serializable;
import java.util.List;

public class BodyGetLocs implements Serializable{

	private static final long serialVersionUID = -4510920054149339689L;

	private String status;/*status（字符串，必填）返回状态：ok：查询历史位置信息成功no：查询历史位置信息失败*/
	private String msg;   /*msg（字符串，必填）描述信息。查询历史位置信息失败时填写错误描述*/
	private List<HisLoc> locs;/*locs（结构体数组，选填）位置信息*/
	
	public BodyGetLocs() {
	}

	public BodyGetLocs(String status, String msg, List<HisLoc> locs) {
		this.status = status;
		this.msg = msg;
		this.locs = locs;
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
	 * Null when the reply carried no locations, so check before looping.
	 */
	public List<HisLoc> getLocs() {
		return locs;
	}

	public void setLocs(List<HisLoc> locs) {
		this.locs = locs;
	}

	@Override
	public String toString() {
		return "BodyGetLocs [status=" + status + ", msg=" + msg + ", locs="
				+ locs + "]";
	}
	
}
