/*
 * Holds a reply made of a numeric id, a return code string and a BodyPushMR body, filled by the
 * full constructor or by the setters after the no-arg one. It is Serializable, and toString prints
 * all three fields.
 */
package com.talnelio.watch.child.entity;

import java.io.Serializable;

public class ReturnPushMR implements Serializable {
	/**
	 * Fixed serial version; changing it stops earlier serialized instances from deserializing.
	 */
	private static final long serialVersionUID = -1452039648200891880L;
	private long id;// ID
	private String code;//返回码
	private BodyPushMR body;// 包括手表的定位信息、序列号、通话记录等信息
	
	public ReturnPushMR() {}
	public ReturnPushMR(long id, String code, BodyPushMR body) {
		this.id = id;
		this.code = code;
		this.body = body;
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public BodyPushMR getBody() {
		return body;
	}
	public void setBody(BodyPushMR body) {
		this.body = body;
	}
	@Override
	public String toString() {
		return "ReturnPushMR [id=" + id + ", code=" + code + ", body=" + body
				+ "]";
	}
	
}
