/*
 * Serializable check-in place for one child: a centre location, a Wi-Fi list and two runtime alarm
 * flags. The flags are transient, so serialization does not write them and they come back false
 * after deserialization. Their state lives only in the object that set them.
 */
package com.talnelio.watch.child.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 位置打卡实体类
 */
public class LocMark implements Serializable {

	/**
	 * Explicit value; changing it breaks reading of instances serialized earlier.
	 */
	private static final long serialVersionUID = 7831412087682256237L;
	private long childrenID; // 手表ID
	private String name; // 打卡名字
	private long locMarkID; // 标识ID
	private Loc loc; // 中心经纬度
	private List<Wifi> wifis;

	/** 打卡触发标记 */
	private transient boolean checked; // true-触发报警 false-未触发报警标记
	/** 打卡状态 */
	private transient boolean notified; // true-刚进入围栏 或者 刚出围栏 false-已进入围栏 已出围栏

	public LocMark() {
	}

	/**
	 * Leaves checked and notified false.
	 */
	public LocMark(long childrenID, String name, long locMarkID, Loc loc, List<Wifi> wifis) {
		this.childrenID = childrenID;
		this.name = name;
		this.locMarkID = locMarkID;
		this.loc = loc;
		this.wifis = wifis;
	}

	/**
	 * Besides the setters, this is the only way to carry flag state into a new instance, since
	 * serialization drops it.
	 */
	public LocMark(long childrenID, String name, long locMarkID, Loc loc, List<Wifi> wifis, boolean checked,
			boolean notified) {
		this.childrenID = childrenID;
		this.name = name;
		this.locMarkID = locMarkID;
		this.loc = loc;
		this.wifis = wifis;
		this.checked = checked;
		this.notified = notified;
	}

	public long getChildrenID() {
		return childrenID;
	}

	public void setChildrenID(long childrenID) {
		this.childrenID = childrenID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getLocMarkID() {
		return locMarkID;
	}

	public void setLocMarkID(long locMarkID) {
		this.locMarkID = locMarkID;
	}

	public Loc getLoc() {
		return loc;
	}

	public void setLoc(Loc loc) {
		this.loc = loc;
	}

	public List<Wifi> getWifis() {
		return wifis;
	}

	public void setWifis(List<Wifi> wifis) {
		this.wifis = wifis;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isNotified() {
		return notified;
	}

	public void setNotified(boolean notified) {
		this.notified = notified;
	}

	/**
	 * Includes the transient flags, so logged output shows runtime state that a serialized copy
	 * would lose.
	 */
	@Override
	public String toString() {
		return "LocMark [childrenID=" + childrenID + ", name=" + name + ", locMarkID=" + locMarkID + ", loc=" + loc
				+ ", wifis=" + wifis + ", checked=" + checked + ", notified=" + notified + "]";
	}

}
