/*
 * Pushed message that pairs a target watch IMEI with its list of QuietTime periods. Both fields
 * are plain references set by the constructor or setters, with no copying, so a null list and an
 * empty list stay distinct.
 */
package com.talnelio.watch.child.entity;

import java.io.Serializable;
import java.util.List;

public class BodyPushMR implements Serializable{

	private static final long serialVersionUID = 5266349077672239273L;
	
	private String imei;/*目标手表的IMEI码*/
	private List<QuietTime> mrs;/*免打扰时间段*/
	
	public BodyPushMR() {
	}

	public BodyPushMR(String imei, List<QuietTime> mrs) {
		this.imei = imei;
		this.mrs = mrs;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public List<QuietTime> getMrs() {
		return mrs;
	}

	public void setMrs(List<QuietTime> mrs) {
		this.mrs = mrs;
	}

	@Override
	public String toString() {
		return "BodyPushMR [imei=" + imei + ", mrs=" + mrs + "]";
	}
	
}
