/*
 * Pushed message that pairs a target watch IMEI with a parameter list. The Set in List<Set> is the
 * package's own class, since java.util.Set is not imported, so the entries are not Java set
 * collections. Values are stored and returned as given, with no copying or null handling.
 */
package com.talnelio.watch.child.entity;

import java.io.Serializable;
import java.util.List;

public class BodyPushTS implements Serializable{ 

	private static final long serialVersionUID = -7921509570859242616L;
	
	private String imei;/*目标手表的IMEI码*/
	private List<Set> parameters;/*参数列表*/
	
	public BodyPushTS() {
	}

	public BodyPushTS(String imei, List<Set> parameters) {
		this.imei = imei;
		this.parameters = parameters;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public List<Set> getParameters() {
		return parameters;
	}

	public void setParameters(List<Set> parameters) {
		this.parameters = parameters;
	}

	@Override
	public String toString() {
		return "BodyPushTS [imei=" + imei + ", parameters=" + parameters + "]";
	}

}
