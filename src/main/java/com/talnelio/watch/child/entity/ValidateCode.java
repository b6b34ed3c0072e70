/*
 * Holds a verification code together with its creation time string and an int survival value. Each
 * value is stored as given, with no parsing or expiry check. It is Serializable, and toString
 * prints all three fields.
 */
package com.talnelio.watch.child.entity;

import java.io.Serializable;

public class ValidateCode implements Serializable {
	/**
	 * Fixed serial version; changing it or the field set affects reading back stored instances.
	 */
	private static final long serialVersionUID = 3948673184165878659L;

	private String createTime;
	private int survival;
	private String validateCode;
	
	public ValidateCode() {}
	/**
	 * Leaves validateCode null; it has to be supplied later through setValidateCode.
	 */
	public ValidateCode(String createTime, int survival) {
		this.createTime = createTime;
		this.survival = survival;
	}
	/**
	 * The third argument is stored in validateCode, not in a field named code.
	 */
	public ValidateCode(String createTime, int survival, String code) {
		this.createTime = createTime;
		this.survival = survival;
		this.validateCode = code;
	}
	public String getValidateCode() {
		return validateCode;
	}
	public void setValidateCode(String code) {
		this.validateCode = code;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public int getSurvival() {
		return survival;
	}
	public void setSurvival(int survival) {
		this.survival = survival;
	}
	
	@Override
	public String toString() {
		return "ValidateCode [createTime=" + createTime + ", survival="
				+ survival + ", validateCode=" + validateCode + "]";
	}

}
