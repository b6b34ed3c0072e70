/*
 * Keeps a reply of a numeric id, a return code string and a BodySimple body. It is filled by the
 * full constructor or the setters, is Serializable, and toString shows all three.
 */
package com.talnelio.watch.child.entity;

import java.io.Serializable;

public class ReturnSetMR implements Serializable {
	private static final long serialVersionUID = -3196015380333612808L;
	
	private long id;// ID
	private String code;//返回码
	private BodySimple body;//返回体
	/**
	 * Gives id 0 and code and body null until the setters run.
	 */
	public ReturnSetMR() {}
	public ReturnSetMR(long id, String code, BodySimple body) {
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
		return "ReturnSetMR [id=" + id + ", code=" + code + ", body=" + body
				+ "]";
	}
	
}
