/*
 * Keeps a reply of a numeric id, a return code string and a BodyQueryFM body, set by the full
 * constructor or the setters. It is Serializable, and toString prints every field.
 */
package com.talnelio.watch.child.entity;

import java.io.Serializable;

/**
 * 亲情号码查询
 */
public class ReturnQueryFM implements Serializable {
	/**
	 * Fixed serial version; a new value would break deserializing instances stored with this one.
	 */
	private static final long serialVersionUID = -1877091888269776613L;
	private long id;// ID
	private String code;//返回码
	private BodyQueryFM body;//返回体
	
	public ReturnQueryFM() {}
	public ReturnQueryFM(long id, String code, BodyQueryFM body) {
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
	public BodyQueryFM getBody() {
		return body;
	}
	public void setBody(BodyQueryFM body) {
		this.body = body;
	}
	@Override
	public String toString() {
		return "ReturnQueryFM [id=" + id + ", code=" + code + ", body="
				+ body + "]";
	}
	
}
