/*
 * Holds the reply to a request for a verification code: status, optional message, the code itself,
 * its creation time as text, and how long it stays alive. The class only stores values; it neither
 * parses createTime nor works out an expiry, so callers needing one combine the two fields
 * themselves. getMsg returns "" in place of a null message.
 */
package com.talnelio.watch.child.entity;

import java.io.Serializable;

public class BodyGetBVC implements Serializable{

	private static final long serialVersionUID = -2484063565515046773L;
	
	private String status;/*status（字符串，必填）ok：成功，no：失败*/
	private String msg;   /*msg（字符串，选填）描述信息*/
	private String validateCode;/*validateCode（字符串，必填）申请到的验证码*/
	private String createTime;/*createTime（字符串，必填）创建时间，yyyy-MM-dd HH:mm:ss*/
	private int survival;/*survival（整数，必填）存活时间（秒）*/
	
	public BodyGetBVC() {
	}

	public BodyGetBVC(String status, String msg, String validateCode,
			String createTime, int survival) {
		this.status = status;
		this.msg = msg;
		this.validateCode = validateCode;
		this.createTime = createTime;
		this.survival = survival;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMsg() {
		return ((msg == null)?"":msg);
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getValidateCode() {
		return validateCode;
	}

	public void setValidateCode(String validateCode) {
		this.validateCode = validateCode;
	}

	/**
	 * Kept as the raw string in the yyyy-MM-dd HH:mm:ss form; it is never checked or parsed here.
	 */
	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	/**
	 * In seconds, so a value of 300 means the code expires five minutes after createTime; 0 is
	 * also what an unset field reads.
	 */
	public int getSurvival() {
		return survival;
	}

	public void setSurvival(int survival) {
		this.survival = survival;
	}

	@Override
	public String toString() {
		return "BodyGetBVC [status=" + status + ", msg=" + msg
				+ ", validateCode=" + validateCode + ", createTime="
				+ createTime + ", survival=" + survival + "]";
	}

}
