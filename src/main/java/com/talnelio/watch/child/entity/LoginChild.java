/*
 * Carries one child's profile as a plain serializable bean: identity, body measurements, gender,
 * picture references, relation to the account holder, birthday, two phone numbers and the watch
 * identifier string. It does no validation or conversion; each setter stores its argument as given
 * and each getter returns the stored value. An instance can be built empty and filled through
 * setters, or built in one call with the thirteen-argument constructor.
 */
package com.talnelio.watch.child.entity;

import java.io.Serializable;

/**
 * @ClassName: LoginChild
 * @Description: 孩子登录信息
 */
public class LoginChild implements Serializable {


    /**
     * Fixed value so Java serialization keeps reading instances written earlier, as long as later
     * field changes are ones serialization tolerates; changing the number makes those older
     * streams fail to deserialize.
     */
    private static final long serialVersionUID = 5603464499188283525L;
    /**
     * Primitive long, so an instance made with the no-arg constructor reports 0 here until it is
     * set.
     */
    private long childrenID;
    private String childrenName;//孩子姓名
    private int height;
    private int weight;
    private int gender;
    /**
     * Boxed Long, unlike the int picture fields, so it can hold null for no value, while markPicID
     * and relationShipPic fall back to 0.
     */
    private Long avatarPicID;//头像
    private int markPicID;//地图上图标
    private int relationShip;//与孩子关系
    private int relationShipPic;//关系图标
    /**
     * Kept as free text; no date format is parsed or checked anywhere in this class.
     */
    private String birthDay;
    private String mobile;//手机号
    private String dialbackMobile;//定位手机号码
    private String imei;//唯一标的识手表字符串

    public LoginChild() {
    }

    /**
     * Arguments are assigned in parameter order with no checks; runs of same-typed parameters
     * (height, weight, gender as ints, then birthDay, mobile, dialbackMobile, imei as Strings)
     * mean swapped arguments still compile and end up in the wrong fields.
     */
    public LoginChild(long childrenID, String childrenName, int height, int weight, int gender, Long avatarPicID, int markPicID, int relationShip, int relationShipPic, String birthDay, String mobile, String dialbackMobile, String imei) {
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

    public long getChildrenID() {
        return childrenID;
    }

    public void setChildrenID(long childrenID) {
        this.childrenID = childrenID;
    }

    public String getChildrenName() {
        return childrenName;
    }

    public void setChildrenName(String childrenName) {
        this.childrenName = childrenName;
    }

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

    public Long getAvatarPicID() {
        return avatarPicID;
    }

    public void setAvatarPicID(Long avatarPicID) {
        this.avatarPicID = avatarPicID;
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

    public String getBirthDay() {
        return birthDay;
    }

    public void setBirthDay(String birthDay) {
        this.birthDay = birthDay;
    }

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

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    @Override
    public String toString() {
        // Concatenates every field in declaration order; null references, including a null
        // avatarPicID, appear as the text null.
        return "LoginChild [childrenID=" + childrenID + ", childrenName="
                + childrenName + ", height=" + height + ", weight=" + weight
                + ", gender=" + gender + ", avatarPicID=" + avatarPicID
                + ", markPicID=" + markPicID + ", relationShip="
                + relationShip + ", relationShipPic=" + relationShipPic
                + ", birthDay=" + birthDay + ", mobile=" + mobile
                + ", dialbackMobile=" + dialbackMobile + ", imei=" + imei
                + "]";
    }
}
