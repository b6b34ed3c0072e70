/*
 * Bundles a numeric id, a return code string and a BodyQueryLocMark body into a Serializable
 * reply, filled by the full constructor or the setters. toString prints all three fields.
 */
package com.talnelio.watch.child.entity;

import java.io.Serializable;

/**
 *  查询工作模式 实体类
 */
public class ReturnQueryLocMark implements Serializable {
	private static final long serialVersionUID = -6047736356074647013L;
	private long id;// ID
	private String code;// 返回码
	private BodyQueryLocMark body;//查询手表的真在使用的定位模式 返回体
	
	/**
	 * Leaves id at 0 and code and body null; nothing here checks that they are set before use.
	 */
	public ReturnQueryLocMark() {	}
	public ReturnQueryLocMark(long id, String code, BodyQueryLocMark body) {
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
	public BodyQueryLocMark getBody() {
		return body;
	}
	public void setBody(BodyQueryLocMark body) {
		this.body = body;
	}
	@Override
	public String toString() {
		return "ReturnQueryLocMark [id=" + id + ", code=" + code + ", body="
				+ body + "]";
	}

}
