/*
 * Holds a reply of a numeric id, a return code string and a BodySimple body, set by either
 * constructor path. It is Serializable, and toString prints all three fields.
 */
package com.talnelio.watch.child.entity;

import java.io.Serializable;

/**
 *  返回设置数据发送周期 实体类
 */
public class ReturnSetDT implements Serializable {
	/**
	 * Fixed serial version; changing it makes stored instances of this class fail to deserialize.
	 */
	private static final long serialVersionUID = 1570041691266388362L;
	private long id;// ID
	private String code;//返回码
	private BodySimple body;//返回为空
	
	public ReturnSetDT() {}
	public ReturnSetDT(long id, String code, BodySimple body) {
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
		return "ReturnSetDT [id=" + id + ", code=" + code + ", body=" + body
				+ "]";
	}
	
	
}
