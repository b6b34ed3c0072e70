/*
 * Serializable record of one watch event and its time, mapped to a numeric message type and
 * sortable by time.
 */
package com.talnelio.watch.child.entity;

import java.io.Serializable;

/**
 * 摔倒数据实体类
 */
public class Event implements Serializable, Comparable<Event> {

	private static final long serialVersionUID = 1L;
	private String imei; // 手表号
	private String event; // 摔倒-CILL，脱落-BELT_DROP，佩戴-BELT_ON
	private int value;
	private String time; // 触发时间 时间戳
	
	public Event() {
		
	}
	
	public Event(String imei, String event, int value, String time) {
		this.imei = imei;
		this.event = event;
		this.value = value;
		this.time = time;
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

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
	
	/**
	 * Maps CILL to 0, BELT_DROP to 1 and BELT_ON to 2; any other name also gives 0. A null event
	 * throws NullPointerException.
	 */
	public int getMessageType(){
		int messageType = 0;
		if(!getEvent().equals("CILL")){
			if(getEvent().equals("BELT_DROP")){
				messageType = 1;
			}else if(getEvent().equals("BELT_ON")){
				messageType = 2;
			}
		}
		return messageType;
	}

	@Override
	public int compareTo(Event another) {
		// Ascending by time parsed as a long, so the oldest comes first. A null or non-numeric
		// time throws NumberFormatException.
		return Long.compare(Long.parseLong(getTime()), Long.parseLong(another.getTime()));
	}

	@Override
	public String toString() {
		return "Event [imei=" + imei + ", event=" + event + ", value=" + value + ", time=" + time + "]";
	}

	
	
	
}
