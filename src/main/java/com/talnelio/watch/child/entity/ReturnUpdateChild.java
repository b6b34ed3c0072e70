/*
 * Pairs a numeric id and a return code string with a BodyUpdateChild body as one Serializable
 * reply. Values arrive through the full constructor or the setters, and toString prints all three.
 */
package com.talnelio.watch.child.entity;

import java.io.Serializable;

public class ReturnUpdateChild implements Serializable {
	private static final long serialVersionUID = -7553644730866560643L;
	private long id;// ID
	private String code;// 返回码
	private BodyUpdateChild body;//修改子账户信息的回应返回体

	/**
	 * Leaves id at 0 and code and body null, so callers must set the fields they need before use.
	 */
	public ReturnUpdateChild() {	}
	public ReturnUpdateChild(long id, String code, BodyUpdateChild body) {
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
	public BodyUpdateChild getBody() {
		return body;
	}
	public void setBody(BodyUpdateChild body) {
		this.body = body;
	}
	@Override
	public String toString() {
		return "ReturnUpdateChild [id=" + id + ", code=" + code + ", body="
				+ body + "]";
	}
	
}
