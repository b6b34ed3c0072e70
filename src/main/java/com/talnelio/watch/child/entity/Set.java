/*
 * Holds one named watch parameter as strings, with the imei it belongs to and an on/off int.
 * Because the class name matches java.util.Set, a file that imports both must write one of them
 * fully qualified. paraValue is never parsed here, so numeric values stay text.
 */
package com.talnelio.watch.child.entity;

import java.io.Serializable;

/**
 * One watch parameter (not java.util.Set). paraName is e.g. locMode, cillSwitch or sleepPeriod;
 * paraValue is its value as text; enabled is 1 on, 0 off.
 */
public class Set implements Serializable {

	private static final long serialVersionUID = 1L;
	private String imei;
	private String paraName;
	private String paraValue;
	private int enabled;

	public Set() {
	}

	/**
	 * Sets all four fields at once without checking any of them, so null names or values are kept
	 * as given.
	 */
	public Set(String imei, String paraName, String paraValue, int enabled) {
		this.imei = imei;
		this.paraName = paraName;
		this.paraValue = paraValue;
		this.enabled = enabled;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getParaName() {
		return paraName;
	}

	public void setParaName(String paraName) {
		this.paraName = paraName;
	}

	public String getParaValue() {
		return paraValue;
	}

	public void setParaValue(String paraValue) {
		this.paraValue = paraValue;
	}

	public int getEnabled() {
		return enabled;
	}

	public void setEnabled(int enabled) {
		this.enabled = enabled;
	}

	@Override
	public String toString() {
		return "Set [imei=" + imei + ", paraName=" + paraName + ", paraValue=" + paraValue + ", "
				+ "enabled=" + enabled + "]";
	}

}
