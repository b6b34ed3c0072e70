/*
 * Holds a reply of a numeric id, a return code string and a BodyUpdateLocMark body, filled by the
 * full constructor or by the setters after the no-arg one. It is Serializable, and toString lists
 * all three fields.
 */
package com.talnelio.watch.child.entity;

import java.io.Serializable;

/**
 *  修改工作模式 实体类
 */
public class ReturnUpdateLocMark implements Serializable {
	/**
	 * Fixed serial version; changing it breaks deserializing instances written with the current
	 * value.
	 */
	private static final long serialVersionUID = -2751344607449798235L;
	private long id;// ID
	private String code; //返回码
	private BodyUpdateLocMark body;//设置手表定位模式 返回体
	
	public ReturnUpdateLocMark() {	}
	public ReturnUpdateLocMark(long id, String code, BodyUpdateLocMark body) {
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
	public BodyUpdateLocMark getBody() {
		return body;
	}
	public void setBody(BodyUpdateLocMark body) {
		this.body = body;
	}
	@Override
	public String toString() {
		return "ReturnUpdateLocMark [id=" + id + ", code=" + code + ", body="
				+ body + "]";
	}

}
