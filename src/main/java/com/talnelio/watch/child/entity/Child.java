/*
 * Holds one wearer's profile as a serializable bean and converts it into the smaller Children
 * record. Several getters substitute a fallback when a field is unset. A null login ID, mobile or
 * dial-back mobile, or an empty MAC, yields an empty string. A zero height or weight yields 120 or
 * 30, and a null birth date yields a fixed default string. gettchildren reads through those
 * getters, so the Children it builds carries the fallbacks rather than the raw fields. compareTo
 * orders instances by childrenID.
 */
package com.talnelio.watch.child.entity;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 儿童佩戴信息
 */
public class Child implements Serializable, Comparable<Child> {

	/**
	 * Fixed explicit value; changing it makes previously serialized Child instances fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private String loginID; // 登入rootID
	private String childrenName; // 名字
	private long childrenID; // 儿童表ID
	private int gender; // 性别
	private int height; /// 身高（cm）
	private int weight; // 体重（Kg）
	private String birthDay; // 出生日期
	private int relationShip; //与佩戴者关系
	private int relationShipPic; //与佩戴者关系图片
	/**
	 * Boxed Long so it can be null, unlike markPicID, which defaults to 0.
	 */
	private Long avatarPicID; // 个人照片的ID
	private int markPicID; //头像图片ID
	private String mobile; //手机号
	private String dialbackMobile; //回拨手机号
	private String imei; //手表号
	private String mac;
	private String imageUrl;

	//非数据库信息
	private boolean hasNewVoice;

	public Child() {
	}

	/**
	 * Leaves loginID, mac, imageUrl and hasNewVoice at their defaults; set them through their
	 * setters afterwards.
	 */
	public Child(long childrenID, String childrenName, int height, int weight, int gender, Long avatarPicID,
			int markPicID, int relationShip, int relationShipPic, String birthDay, String mobile, String dialbackMobile,
			String imei) {
		this.childrenID = childrenID;
		this.childrenName = childrenName;
		this.height = height;
		this.weight = weight;
		this.gender = gender;
		this.avatarPicID = avatarPicID;
		this.markPicID = markPicID;
		this.relationShip = relationShip;
		this.relationShipPic = relationShipPic;
		this.birthDay = birthDay;
		this.mobile = mobile;
		this.dialbackMobile = dialbackMobile;
		this.imei = imei;
	}

	public Long getAvatarPicID() {
		return avatarPicID;
	}

	public void setAvatarPicID(Long avatarPicID) {
		this.avatarPicID = avatarPicID;
	}

	public String getChildrenName() {
		return childrenName;
	}

	public void setChildrenName(String childrenName) {
		this.childrenName = childrenName;
	}

	public String gettLoginID() {
		return loginID == null ? "" : loginID;
	}

	public void settLoginID(String loginID) {
		this.loginID = loginID;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getHeight() {
		// Zero is treated as unset, so a stored 0 is reported as 120 and a height of 0 can never
		// be read back.
		return height == 0 ? 120 : height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getBirthDay() {
		return birthDay == null ? "20100528000000" : birthDay;
	}

	public void setBirthDay(String birthDay) {
		this.birthDay = birthDay;
	}

	public int getWeight() {
		return weight == 0 ? 30 : weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public String getMobile() {
		return mobile == null ? "" : mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	@Override
	public String toString() {
		return "Child [loginID=" + loginID + ", childrenName=" + childrenName + ", childrenID=" + childrenID
				+ ", gender=" + gender + ", height=" + height + ", weight=" + weight + ", birthDay=" + birthDay
				+ ", relationShip=" + relationShip + ", relationShipPic=" + relationShipPic + ", avatarPicID="
				+ avatarPicID + ", markPicID=" + markPicID + ", mobile=" + mobile + ", dialbackMobile=" + dialbackMobile
				+ ", imei=" + imei + ", mac=" + mac + "]";
	}

	public String gettMac() {
		// TextUtils.isEmpty covers both null and "", so callers never receive null.
		return TextUtils.isEmpty(mac) ? "" : mac;
	}

	public void settMac(String mac) {
		this.mac = mac;
	}

	public String gettImageUrl() {
		return imageUrl;
	}

	public void settImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public long getChildrenID() {
		return childrenID;
	}

	public void setChildrenID(long childrenID) {
		this.childrenID = childrenID;
	}

	public int getMarkPicID() {
		return markPicID;
	}

	public void setMarkPicID(int markPicID) {
		this.markPicID = markPicID;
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

	public String getDialbackMobile() {
		return dialbackMobile == null ? "" : dialbackMobile;
	}

	public void setDialbackMobile(String dialbackMobile) {
		this.dialbackMobile = dialbackMobile;
	}

	public boolean hassNewVoice() {
		return hasNewVoice;
	}

	public void settNewVoice(boolean hasNewVoice) {
		this.hasNewVoice = hasNewVoice;
	}

	/**
	 * Reads the getters, not the fields. A Child with height 0, weight 0 and a null mobile yields
	 * a Children with height 120, weight 30 and mobile "". childrenID, loginID, avatarPicID, mac,
	 * imageUrl and hasNewVoice are not carried over.
	 */
	public Children gettchildren() {
		return new Children(getImei(), getChildrenName(), getHeight(), getWeight(), getGender(), getBirthDay(),
				getRelationShip(), getRelationShipPic(), getMarkPicID(), getMobile(), getDialbackMobile());
	}

	@Override
	public int compareTo(Child another) {
		// The sign of the ID difference, narrowed to int, gives the order: IDs 5 and 9 give -4, so
		// the lower ID sorts first.
		return (int) (getChildrenID() - another.getChildrenID());
	}

}
