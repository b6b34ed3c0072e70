/*
 * Holds a reply id, a code string and a BodyGetWifi payload in a serializable bean with plain
 * accessors.
 */
package com.talnelio.watch.child.entity;

import java.io.Serializable;

public class ReturnGetWifi implements Serializable{

	private static final long serialVersionUID = -7564920056115701182L;
	/**
	 * Primitive long, so it reads 0 until set, while code and body start as null.
	 */
	private long id;
	private String code;
	private BodyGetWifi body;
	public ReturnGetWifi() {
	}
	public ReturnGetWifi(long id, String code, BodyGetWifi body) {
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
	public BodyGetWifi getBody() {
		return body;
	}
	public void setBody(BodyGetWifi body) {
		this.body = body;
	}
	@Override
	public String toString() {
		return "ReturnGetWifi [id=" + id + ", code=" + code + ", body=" + body
				+ "]";
	}
    
}
