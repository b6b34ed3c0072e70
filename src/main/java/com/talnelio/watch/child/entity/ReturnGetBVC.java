/*
 * Holds a reply id, a code string and a BodyGetBVC payload as a serializable bean; setters store,
 * getters return, nothing is checked.
 */
package com.talnelio.watch.child.entity;

import java.io.Serializable;

public class ReturnGetBVC implements Serializable{

	private static final long serialVersionUID = 7748264661299186881L;
	/**
	 * Primitive long, so an instance from the no-arg constructor reports 0 until setId is called.
	 */
	private long id;
    private String code;
    private BodyGetBVC body;
    public ReturnGetBVC() {
    }
	public ReturnGetBVC(long id, String code, BodyGetBVC body) {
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
	public BodyGetBVC getBody() {
		return body;
	}
	public void setBody(BodyGetBVC body) {
		this.body = body;
	}
	@Override
	public String toString() {
		return "ReturnGetBVC [id=" + id + ", code=" + code + ", body=" + body
				+ "]";
	}
    
}
