/*
 * Plain serializable record of a wearer's profile fields, without the IDs, photo and MAC that
 * Child keeps. Child.gettchildren fills one from its defaulting getters. Here every getter returns
 * the raw field, so a fresh instance reports 0 and null.
 */
package com.talnelio.watch.child.entity;

import java.io.Serializable;

/**
 * 儿童佩戴信息同步+添加儿童
 */
public class Children implements Serializable {

	/**
	 * Explicit value; altering it breaks deserialization of instances serialized earlier.
	 */
	private static final long serialVersionUID = -4909918795153366716L;
	private String imei;	// 手表号码
	private String childrenName; // 名字
	private int height; // 身高（cm）
	private int weight; // 体重（Kg）
	private int gender; // 性别
	private String birthDay; // 出生日期
	private int relationShip; //与佩戴者关系
	private int relationShipPic; //与佩戴者关系图片
	private int markPicID; //显示头像标记
	private String mobile; //监护人手机号
	private String dialbackMobile; //回拨手机号
	
	
	
	public Children() {
	}

	
	
	/**
	 * Argument order differs from Child's constructor: imei comes first, birthDay follows gender,
	 * and markPicID follows relationShipPic. Check positions when passing the same values to both.
	 */
	public Children(String imei, String childrenName, int height, int weight, int gender, String birthDay,
			int relationShip, int relationShipPic, int markPicID, String mobile, String dialbackMobile) {
		this.imei = imei;
		this.childrenName = childrenName;
		this.height = height;
		this.weight = weight;
		this.gender = gender;
		this.birthDay = birthDay;
		this.relationShip = relationShip;
		this.relationShipPic = relationShipPic;
		this.markPicID = markPicID;
		this.mobile = mobile;
		this.dialbackMobile = dialbackMobile;
	}



	public String getImei() {
		return imei;
	}



	public void setImei(String imei) {
		this.imei = imei;
	}



	public String getChildrenName() {
		return childrenName;
	}



	public void setChildrenName(String childrenName) {
		this.childrenName = childrenName;
	}



	/**
	 * Returns 0 when unset, with no fallback; Child.getHeight would report 120 for the same state.
	 */
	public int getHeight() {
		return height;
	}



	public void setHeight(int height) {
		this.height = height;
	}



	public int getWeight() {
		return weight;
	}



	public void setWeight(int weight) {
		this.weight = weight;
	}



	public int getGender() {
		return gender;
	}



	public void setGender(int gender) {
		this.gender = gender;
	}



	/**
	 * May be null; Child.getBirthDay substitutes a default string instead.
	 */
	public String getBirthDay() {
		return birthDay;
	}



	public void setBirthDay(String birthDay) {
		this.birthDay = birthDay;
	}



	public int getRelationShip() {
		return relationShip;
	}



	public void setRelationShip(int relationShip) {
		this.relationShip = relationShip;
	}



	public int getRelationShipPic() {
		return relationShipPic;
	}



	public void setRelationShipPic(int relationShipPic) {
		this.relationShipPic = relationShipPic;
	}



	public int getMarkPicID() {
		return markPicID;
	}



	public void setMarkPicID(int markPicID) {
		this.markPicID = markPicID;
	}



	/**
	 * Null when unset, where Child.getMobile returns an empty string.
	 */
	public String getMobile() {
		return mobile;
	}



	public void setMobile(String mobile) {
		this.mobile = mobile;
	}



	public String getDialbackMobile() {
		return dialbackMobile;
	}



	public void setDialbackMobile(String dialbackMobile) {
		this.dialbackMobile = dialbackMobile;
	}



	@Override
	public String toString() {
		// All eleven fields appear, with null ones printed as "null".
		return "Children [imei=" + imei + ", childrenName=" + childrenName + ", height=" + height + ", weight="
				+ weight + ", gender=" + gender + ", birthDay=" + birthDay + ", relationShip=" + relationShip
				+ ", relationShipPic=" + relationShipPic + ", markPicID=" + markPicID + ", mobile=" + mobile
				+ ", dialbackMobile=" + dialbackMobile + "]";
	}


	
	
	
}
