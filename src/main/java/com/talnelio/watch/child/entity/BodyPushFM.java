/*
 * Pushed message that pairs a watch IMEI with its list of FamilyNumber entries. Unlike the reply
 * classes it has no status or message, and both values are stored and returned as given, so either
 * may be null.
 */
package com.talnelio.watch.child.entity;

import java.io.Serializable;
import java.util.List;

public class BodyPushFM implements Serializable{

	private static final long serialVersionUID = -8306720022829894017L;
	
	private String imei;
	private List<FamilyNumber> fms;/*家长号码列表*/
	
	public BodyPushFM() {
	}

	public BodyPushFM(String imei, List<FamilyNumber> fms) {
		this.imei = imei;
		this.fms = fms;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public List<FamilyNumber> getFms() {
		return fms;
	}

	public void setFms(List<FamilyNumber> fms) {
		this.fms = fms;
	}

	@Override
	public String toString() {
		return "BodyPushFM [imei=" + imei + ", fms=" + fms + "]";
	}
	
}
