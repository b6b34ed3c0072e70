/*
 * Bundles a numeric id, a return code string and a BodySimple body as one Serializable reply,
 * filled by the full constructor or the setters. toString prints every field.
 */
package com.talnelio.watch.child.entity;

import java.io.Serializable;

/**
 *  返回设置亲情号码 实体类
 */
public class ReturnSetFM implements Serializable {
	private static final long serialVersionUID = -1821580844104195827L;
	private long id;// ID
	private String code;//返回码
	private BodySimple body;//返回体
	
	public ReturnSetFM() {}
	public ReturnSetFM(long id, String code, BodySimple body) {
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
		// A null body prints as null in the output.
		return "ReturnSetFM [id=" + id + ", code=" + code + ", body=" + body + "]";
	}
}
