/*
 * Holds the full reply to a login: status and message, the config version, the heartbeat period in
 * seconds, and lists of children, parameters, location marks, fence areas and latest watch data.
 * Every list is optional and is stored and returned by reference, so any of them may be null after
 * the no-argument constructor. The two ints default to 0 when unset, so a zero cannot be told
 * apart from a missing value. Only getMsg replaces null, with "".
 */
package com.talnelio.watch.child.entity;

import java.io.Serializable;
import java.util.List;

public class BodyLogin implements Serializable{

	private static final long serialVersionUID = -1438906632268145578L;
	
	private String status;/*status（字符串，必填）响应结果。ok：登录成功no：登录失败*/
	private String msg   ;/*msg（字符串，必填）描述。失败描述*/
	private int cfgVer;/*cfgVer（整数，选填）配置参数版本*/
	private int beatPeriod;/*beatPeriod（整数，选填）心跳周期（单位：秒）*/
	private List<LoginChild> childrens;/*childrens（结构体数组，选填）儿童信息*/
	/**
	 * Set here is the package's own class, not java.util.Set, since only java.util.List is
	 * imported.
	 */
	private List<Set> parameters;/*parameters（结构体数组，选填）参数列表*/
	private List<LocMark> locMarks;/*locMarks（结构体数组，选填）位置标记列表*/
	private List<FenceArea> fenceAreas;/*fenceAreas（结构体数组，选填）电子围栏列表*/
	private List<TldData> latestDatas;/*latestDatas（结构体数组，选填）手表最后数据*/
	
	public BodyLogin() {
	}

	public BodyLogin(String status, String msg, int cfgVer, int beatPeriod,
			List<LoginChild> childrens, List<Set> parameters,
			List<LocMark> locMarks, List<FenceArea> fenceAreas,
			List<TldData> latestDatas) {
		this.status = status;
		this.msg = msg;
		this.cfgVer = cfgVer;
		this.beatPeriod = beatPeriod;
		this.childrens = childrens;
		this.parameters = parameters;
		this.locMarks = locMarks;
		this.fenceAreas = fenceAreas;
		this.latestDatas = latestDatas;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMsg() {
		return ((msg == null)?"":msg);
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	/**
	 * Returns 0 when the reply gave no version, the same as a real version 0.
	 */
	public int getCfgVer() {
		return cfgVer;
	}

	public void setCfgVer(int cfgVer) {
		this.cfgVer = cfgVer;
	}

	/**
	 * Heartbeat period in seconds, e.g. 30 means one beat every 30 seconds; 0 means unset or zero,
	 * with no way to tell which.
	 */
	public int getBeatPeriod() {
		return beatPeriod;
	}

	public void setBeatPeriod(int beatPeriod) {
		this.beatPeriod = beatPeriod;
	}

	/**
	 * Any list getter here may return null when that part of the reply was absent.
	 */
	public List<LoginChild> getChildrens() {
		return childrens;
	}

	public void setChildrens(List<LoginChild> childrens) {
		this.childrens = childrens;
	}

	public List<Set> getParameters() {
		return parameters;
	}

	public void setParameters(List<Set> parameters) {
		this.parameters = parameters;
	}

	public List<LocMark> getLocMarks() {
		return locMarks;
	}

	public void setLocMarks(List<LocMark> locMarks) {
		this.locMarks = locMarks;
	}

	public List<FenceArea> getFenceAreas() {
		return fenceAreas;
	}

	public void setFenceAreas(List<FenceArea> fenceAreas) {
		this.fenceAreas = fenceAreas;
	}

	public List<TldData> getLatestDatas() {
		return latestDatas;
	}

	public void setLatestDatas(List<TldData> latestDatas) {
		this.latestDatas = latestDatas;
	}

	@Override
	public String toString() {
		return "BodyLogin [status=" + status + ", msg=" + msg + ", cfgVer="
				+ cfgVer + ", beatPeriod=" + beatPeriod + ", childrens="
				+ childrens + ", parameters=" + parameters + ", locMarks="
				+ locMarks + ", fenceAreas=" + fenceAreas + ", latestDatas="
				+ latestDatas + "]";
	}
	
}
