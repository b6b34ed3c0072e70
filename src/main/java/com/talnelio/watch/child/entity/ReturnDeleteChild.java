/*
 * Serializable reply holder with an id, a code string and a payload typed BodyUpdateChild rather
 * than a delete-specific body. Accessors store and return values unchanged.
 */
package com.talnelio.watch.child.entity;

import java.io.Serializable;

public class ReturnDeleteChild implements Serializable{
	
	private static final long serialVersionUID = 2350612479694750369L;
	private long id;
	private String code;
	private BodyUpdateChild body;
	public ReturnDeleteChild() {
	}
	public ReturnDeleteChild(long id, String code, BodyUpdateChild body) {
		// Explicit call to Object's constructor; it does nothing beyond what the implicit call
		// would do.
		super();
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
		return "ReturnDeleteChild [id=" + id + ", code=" + code + ", body="
				+ body + "]";
	}
}
