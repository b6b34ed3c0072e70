/*
 * Holds the four strings of a pushed watch event, with plain accessors and a toString for logging.
 * It does not extend BodySimple, so it has no status or msg. Nothing is parsed: time stays a
 * string, and any field may be null.
 */
package com.talnelio.watch.child.entity;

import java.io.Serializable;

/**
 * Push of a watch event. event is CILL (fall), BELT_DROP or BELT_ON; time is yyyyMMddHHmmss;
 * tag is the fall strength as text, may be empty.
 */
public class BodyPushEvent implements Serializable {

	private static final long serialVersionUID = 1L;
	private String imei;
	private String event;
	private String time;
	private String tag;

	public BodyPushEvent() {
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getEvent() {
		return event;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	@Override
	public String toString() {
		// Null fields print as "null".
		return "BodyPushEvent [imei=" + imei + ", event=" + event + ", time=" + time + ", tag=" + tag + "]";
	}

}
