/*
 * Carries a numeric id, a return code string and a BodySimple body as a Serializable reply, set by
 * either constructor path. toString prints all three fields in brackets.
 */
package com.talnelio.watch.child.entity;

import java.io.Serializable;

public class ReturnSetTS implements Serializable {
	/**
	 * Fixed serial version; a different value would reject instances serialized under this one.
	 */
	private static final long serialVersionUID = -6831583016205233025L;
	
	private long id;// ID
	private String code;//返回码
	private BodySimple body;//返回为空
	
	public ReturnSetTS() {}
	public ReturnSetTS(long id, String code, BodySimple body) {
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
	public BodySimple getBody() {
		return body;
	}
	public void setBody(BodySimple body) {
		this.body = body;
	}
	@Override
	public String toString() {
		return "ReturnSetTS [id=" + id + ", code=" + code + ", body=" + body
				+ "]";
	}
	
}
