/*
 * Wraps a numeric id, a return code string and a BodySimple body into a Serializable reply, set by
 * either constructor path. toString prints all three fields.
 */
package com.talnelio.watch.child.entity;

import java.io.Serializable;

/**
 * 修改登陆密码 
 */
public class ReturnUpdatePwd implements Serializable {
	private static final long serialVersionUID = -1959376187566393724L;
	private long id;// ID
	private String code;//返回码
	private BodySimple body;// 返回为空
	
	/**
	 * Leaves id at 0 and code and body null until the setters assign them.
	 */
	public ReturnUpdatePwd() {}
	public ReturnUpdatePwd(long id, String code, BodySimple body) {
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
		return "ReturnUpdatePwd [id=" + id + ", code=" + code + ", body="
				+ body + "]";
	}

}
