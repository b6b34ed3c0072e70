/*
 * Wraps a numeric id, a return code string and a BodyRegister body into a Serializable reply,
 * filled by the full constructor or the setters. toString prints all three fields.
 */
package com.talnelio.watch.child.entity;

import java.io.Serializable;

/**
 * 用户注册 实体类
 */
public class ReturnRegister implements Serializable {
	private static final long serialVersionUID = -7581731260824113591L;
	private long id; // ID
	private String code; // 返回码
	private BodyRegister body; //用户注册 返回体

	/**
	 * Leaves id at 0 and code and body null until set; a field not set keeps that default.
	 */
	public ReturnRegister() {}
	public ReturnRegister(long id, String code, BodyRegister body) {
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
	public BodyRegister getBody() {
		return body;
	}
	public void setBody(BodyRegister body) {
		this.body = body;
	}
	@Override
	public String toString() {
		return "ReturnRegister [id=" + id + ", code=" + code + ", body=" + body
				+ "]";
	}
	
	
}
