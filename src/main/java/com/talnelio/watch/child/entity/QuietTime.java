/*
 * Holds one quiet-period row with its enable flag and its start and end strings, and orders rows
 * by index. Neither constructor checks ranges. start and end stay strings, so no time arithmetic
 * or validation happens here.
 */
package com.talnelio.watch.child.entity;

import java.io.Serializable;

/**
 * One quiet period of a watch: row index 0 to 3, enabled 1 or 0, start and end as HHmm.
 */
public class QuietTime implements Serializable, Comparable<QuietTime> {

	private static final long serialVersionUID = 1L;
	private int index;
	private int enabled;
	private String start;
	private String end;

	public QuietTime() {
	}

	public QuietTime(int index, int enabled, String start, String end) {
		this.index = index;
		this.enabled = enabled;
		this.start = start;
		this.end = end;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getEnabled() {
		return enabled;
	}

	public void setEnabled(int enabled) {
		this.enabled = enabled;
	}

	public String getStart() {
		return start;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	@Override
	public int compareTo(QuietTime another) {
		// By row index, smallest first.
		return getIndex() - another.getIndex();
	}

	@Override
	public String toString() {
		return "QuietTime [index=" + index + ", enabled=" + enabled + ", start=" + start + ", "
				+ "end=" + end + "]";
	}

}
