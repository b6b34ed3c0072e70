/*
 * Carries a reply of a numeric id, a return code string and a TldData body, set by the full
 * constructor or by the setters. It is Serializable, and toString lists all three fields.
 */
package com.talnelio.watch.child.entity;

import java.io.Serializable;

/**
 *  通知设备 实体类
 */
public class ReturnPushTND implements Serializable {
	private static final long serialVersionUID = -5744785442847488239L;
	private long id;// ID
	private String code;// 返回码
	private TldData body;//返回体

	/**
	 * Leaves id at 0 and code and body null until the setters are called.
	 */
	public ReturnPushTND() {	}
	public ReturnPushTND(long id, String code, TldData body) {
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
	public TldData getBody() {
		return body;
	}
	public void setBody(TldData body) {
		this.body = body;
	}
	@Override
	public String toString() {
		return "ReturnPushTND [id=" + id + ", code=" + code + ", body=" + body
				+ "]";
	}
	
}
