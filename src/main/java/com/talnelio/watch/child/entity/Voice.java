/*
 * Models one voice message between a parent account and a watch: its audio id, recording time,
 * duration, direction, played flag, send state, file path and a count. Instances are Serializable
 * and sort by recording time through compareTo, which reads time as a decimal long. The STATE_
 * constants name the three values that sendingState is given.
 */
package com.talnelio.watch.child.entity;

import java.io.Serializable;

public class Voice implements Serializable,Comparable<Voice>{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Values for sendingState, matching the field comment: 0 not yet sent, 1 send failed, 2 sent.
	 */
	public static final int STATE_SENDING = 0;
	public static final int STATE_SEND_FAILED = 1;
	public static final int STATE_SENDED = 2;

	private String loginID;// 父账号
	private String imei;// 手表号码
	private long audioID;// 语音的audio id
	/**
	 * Must hold digits that parse as a long, because compareTo calls Long.parseLong on it.
	 */
	private String time;// 录音时间，也用于本地记录发送的顺序
	private float seconds;// 语音时间长度
	private boolean fromWatch;// 是否来自于手表
	private boolean hasPlayed;// 是否播放过，适用于未播放红点提示
	private int sendingState;// 0未发出，1发送失败，2已发送，适用于发送语音消息的状态显示
	private String filePath; // 语音文件存放的路径
	/**
	 * Not set by the full constructor and not printed by toString, so it stays 0 unless setCount
	 * is called.
	 */
	private int count; // 语音条数
	
	public Voice() {	}
	/**
	 * Takes sendingState before hasPlayed, the reverse of their field order, so callers must keep
	 * the int and boolean arguments in this order.
	 */
	public Voice(String loginID, String imei, long audioID, String time,
			float seconds, boolean fromWatch, int sendingState,
			boolean hasPlayed, String filePath) {
		this.loginID = loginID;
		this.imei = imei;
		this.audioID = audioID;
		this.time = time;
		this.seconds = seconds;
		this.fromWatch = fromWatch;
		this.sendingState = sendingState;
		this.hasPlayed = hasPlayed;
		this.filePath = filePath;
	}
	public String getLoginID() {
		return loginID;
	}
	public void setLoginID(String loginID) {
		this.loginID = loginID;
	}
	public String getImei() {
		return imei;
	}
	public void setImei(String imei) {
		this.imei = imei;
	}
	public long getAudioID() {
		return audioID;
	}
	public void setAudioID(long audioID) {
		this.audioID = audioID;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public float getSeconds() {
		return seconds;
	}
	public void setSeconds(float seconds) {
		this.seconds = seconds;
	}
	public boolean isFromWatch() {
		return fromWatch;
	}
	public void setFromWatch(boolean fromWatch) {
		this.fromWatch = fromWatch;
	}
	public int getSendingState() {
		return sendingState;
	}
	public void setSendingState(int sendingState) {
		this.sendingState = sendingState;
	}
	public boolean isHasPlayed() {
		return hasPlayed;
	}
	public void setHasPlayed(boolean hasPlayed) {
		this.hasPlayed = hasPlayed;
	}
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	
	@Override
	public String toString() {
		return "Voice [loginID=" + loginID + ", imei=" + imei + ", audioID="
				+ audioID + ", time=" + time + ", seconds=" + seconds
				+ ", fromWatch=" + fromWatch + ", sendingState=" + sendingState
				+ ", hasPlayed=" + hasPlayed + ", filePath=" + filePath + "]";
	}
	/**
	 * Compares times as numbers, not as text. For times "1500" and "200" this returns a positive
	 * result because 1500 > 200, while String order would put "1500" first. A null or non-numeric
	 * time on either side makes Long.parseLong throw NumberFormatException. Long.compare avoids
	 * the overflow that subtracting two longs could cause.
	 */
	@Override
	public int compareTo(Voice another) {
		// 按录音时间排序
		return Long.compare(Long.parseLong(getTime()), Long.parseLong(another.getTime()));
	}
	
}
