/*
 * Pairs a slot number with a phone number and offers an empty constructor and a two-argument one.
 * Neither the constructors nor the setters check the range of seq or the format of mobile, so any
 * int and any string, null included, is kept.
 */
package com.talnelio.watch.child.entity;

import java.io.Serializable;

/**
 * One family number of a watch: seq 0 to 7 and the phone number ("" when blank).
 */
public class FamilyNumber implements Serializable {

	private static final long serialVersionUID = 1L;
	private int seq;
	private String mobile;

	public FamilyNumber() {
	}

	public FamilyNumber(int seq, String mobile) {
		this.seq = seq;
		this.mobile = mobile;
	}

	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	@Override
	public String toString() {
		return "FamilyNumber [seq=" + seq + ", mobile=" + mobile + "]";
	}

}
