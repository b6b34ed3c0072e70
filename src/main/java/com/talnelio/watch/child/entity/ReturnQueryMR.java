/*
 * Holds a reply of a numeric id, a return code string and a BodyQueryMR body. It is built through
 * the full constructor or the setters, is Serializable, and prints all three fields in toString.
 */
package com.talnelio.watch.child.entity;

import java.io.Serializable;

/**
 * 定位查询 实体类
 */
public class ReturnQueryMR implements Serializable {
	private static final long serialVersionUID = 3363158826397930207L;
	private long id;// ID
	private String code;// 返回码
	private BodyQueryMR body;// 手表的定位信息、序列号、通话记录等信息
	
	public ReturnQueryMR() {	}
	public ReturnQueryMR(long id, String code, BodyQueryMR body) {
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
	public BodyQueryMR getBody() {
		return body;
	}
	public void setBody(BodyQueryMR body) {
		this.body = body;
	}
	/**
	 * Concatenates the body's own toString, so its output sets how much detail appears here.
	 */
	@Override
	public String toString() {
		return "ReturnQueryMR [id=" + id + ", code=" + code + ", body=" + body
				+ "]";
	}

	
}
