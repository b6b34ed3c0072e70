/*
 * Carries a numeric id, a return code string and a BodyQueryTS body as one Serializable reply, set
 * by the full constructor or the setters. toString uses a brace format rather than brackets.
 */
package com.talnelio.watch.child.entity;

import java.io.Serializable;

/**
 * 终端设置查询 实体类
 */
public class ReturnQueryTS implements Serializable {
	private static final long serialVersionUID = -7542255161025588310L;
	
	private long id;// ID
	private String code;// 返回码
	private BodyQueryTS body;//返回终端设置信息 返回体
	
	public ReturnQueryTS() {
	}
	
	public ReturnQueryTS(long id, String code, BodyQueryTS body) {
		this.id = id;
		this.code = code;
		this.body = body;
	}

	/**
	 * Wraps code in single quotes, so a null code prints as 'null'; id and body appear without
	 * quotes.
	 */
	@Override
	public String toString() {
		return "ReturnQueryTS{" +
				"id=" + id +
				", code='" + code + '\'' +
				", body=" + body +
				'}';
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

	public BodyQueryTS getBody() {
		return body;
	}

	public void setBody(BodyQueryTS body) {
		this.body = body;
	}
	
}
