/*
 * Serializable reply holder: numeric id, code string and a BodySimple payload, each set and read
 * back unchanged through its accessors.
 */
package com.talnelio.watch.child.entity;

import java.io.Serializable;

public class ReturnFindPwd implements Serializable {
	private static final long serialVersionUID = -2962996570481979370L;
	private long id;
	private String code;
	private BodySimple body;
	public ReturnFindPwd() {
	}
	public ReturnFindPwd(long id, String code, BodySimple body) {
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
		// The body part comes from BodySimple's toString, or is the text null when unset.
		return "ReturnFindPwd [id=" + id + ", code=" + code + ", body=" + body
				+ "]";
	}
	
}
