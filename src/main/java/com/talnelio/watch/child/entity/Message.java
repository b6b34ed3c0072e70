/*
 * Holds one list entry with its imei, text, time, type and tag. The natural order is reverse
 * chronological, so sorting a list of these puts the newest message first.
 */
package com.talnelio.watch.child.entity;

import java.io.Serializable;

/**
 * One entry of the message list: an alarm, a new voice or a family-number change for a watch.
 * time is a yyyyMMddHHmmss digit string. type: 0 fall, 1 watch taken off, 2 watch put on,
 * 3 out of the safe area, 4 low battery, 6 new voice, 7 family numbers changed.
 */
public class Message implements Serializable, Comparable<Message> {

	private static final long serialVersionUID = 1L;
	private String imei;
	private String title;
	private String content;
	private String time;
	private int type;
	/**
	 * tag is kept as a raw string; nothing in this class reads or parses it.
	 */
	private String tag;

	public Message() {
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	@Override
	public int compareTo(Message another) {
		// Newest first. Both times must parse as long.
		long d = Long.parseLong(another.getTime()) - Long.parseLong(getTime());
		// The operands are swapped compared with HisLoc, so the later time gives a negative result
		// and sorts first. Reducing the result to -1, 0 or 1 avoids the int overflow that large
		// time gaps would cause.
		return d < 0 ? -1 : (d > 0 ? 1 : 0);
	}

	@Override
	public String toString() {
		return "Message [imei=" + imei + ", title=" + title + ", content=" + content + ", time=" + time + ", "
				+ "type=" + type + ", tag=" + tag + "]";
	}

}
