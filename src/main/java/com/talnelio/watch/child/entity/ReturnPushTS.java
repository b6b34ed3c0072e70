/*
 * Wraps a numeric id, a return code string and a BodyPushTS body into one Serializable reply,
 * filled by either constructor or the setters. toString prints the three fields in brackets.
 */
package com.talnelio.watch.child.entity;

import java.io.Serializable;

public class ReturnPushTS implements Serializable {
	private static final long serialVersionUID = -5396557538525043881L;
	private long id;// ID
	private String code;// 返回码
	private BodyPushTS body;
	
	public ReturnPushTS() {}
	public ReturnPushTS(long id, String code, BodyPushTS body) {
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
	public BodyPushTS getBody() {
		return body;
	}
	public void setBody(BodyPushTS body) {
		this.body = body;
	}
	/**
	 * The body is printed through its own toString; a null body prints as null.
	 */
	@Override
	public String toString() {
		return "ReturnPushTS [id=" + id + ", code=" + code + ", body="
				+ body + "]";
	}
	
}
