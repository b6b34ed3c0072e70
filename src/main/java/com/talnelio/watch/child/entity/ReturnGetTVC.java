/*
 * Serializable reply holder with an id, a code string and a BodyGetTVC payload; accessors pass
 * values through unchanged.
 */
package com.talnelio.watch.child.entity;

import java.io.Serializable;

public class ReturnGetTVC implements Serializable{

	
	private static final long serialVersionUID = 5697254666695780950L;
	private long id;
    private String code;
    private BodyGetTVC body;
    public ReturnGetTVC() {
    }
	public ReturnGetTVC(long id, String code, BodyGetTVC body) {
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
	public BodyGetTVC getBody() {
		return body;
	}
	public void setBody(BodyGetTVC body) {
		this.body = body;
	}
	@Override
	public String toString() {
		// Prints id, code and the body's own toString, or null for a missing body.
		return "ReturnGetTVC [id=" + id + ", code=" + code + ", body=" + body
				+ "]";
	}

}
