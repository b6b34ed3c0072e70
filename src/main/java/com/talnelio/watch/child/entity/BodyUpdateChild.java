/*
 * Reply to updating a child's record: status, optional message and the server-side children ID
 * returned on success. Only getMsg adds null handling, returning "" for a missing message.
 */
package com.talnelio.watch.child.entity;

import java.io.Serializable;

public class BodyUpdateChild implements Serializable{

	private static final long serialVersionUID = 2316799124763814279L;
	
	private String status;/*status（字符串，必填）ok：成功，no：失败*/
	private String msg;   /*msg（字符串，选填）描述信息*/
	private long childrenID;/*childrenID（长整型，必填）服务器端儿童ID。成功时返回该值*/

	public BodyUpdateChild() {
	}

	public BodyUpdateChild(String status, String msg, long childrenID) {
		this.status = status;
		this.msg = msg;
		this.childrenID = childrenID;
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

	public long getChildrenID() {
		// Reads 0 when never set, as with any unset long field.
		return childrenID;
	}

	public void setChildrenID(long childrenID) {
		this.childrenID = childrenID;
	}

	@Override
	public String toString() {
		return "BodyUpdateChild [status=" + status + ", msg=" + msg
				+ ", childrenID=" + childrenID + "]";
	}

}
