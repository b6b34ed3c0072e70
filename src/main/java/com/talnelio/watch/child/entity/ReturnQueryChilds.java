/*
 * Pairs a numeric id and a return code string with a BodyQueryChilds body as one Serializable
 * reply. Values come in through the full constructor or the setters, and toString shows all three.
 */
package com.talnelio.watch.child.entity;

import java.io.Serializable;

public class ReturnQueryChilds implements Serializable {
	private static final long serialVersionUID = -6990422973667905892L;
	private long id;// ID
	private String code;// 返回码
	private BodyQueryChilds body;//查询子帐号的 返回体

	/**
	 * Gives id 0 and code and body null, so the setters must fill the fields before the object is
	 * used.
	 */
	public ReturnQueryChilds() {	}
	public ReturnQueryChilds(long id, String code, BodyQueryChilds body) {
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

	public BodyQueryChilds getBody() {
		return body;
	}
	public void setBody(BodyQueryChilds body) {
		this.body = body;
	}
	@Override
	public String toString() {
		return "ReturnQueryChilds [id=" + id + ", code=" + code + ", body="
				+ body + "]";
	}
	
}
