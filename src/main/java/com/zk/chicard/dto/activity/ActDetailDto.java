/*
 * Mutable holder for an activity's details: identifiers, names, a time range, an address, counts,
 * profile text, a state code and a join flag. Each has a plain getter and setter with no checks.
 */
package com.zk.chicard.dto.activity;

public class ActDetailDto {

	private String number;

	private String name;

	private String enterpriseName;

	/**
	 * beginTime and endTime are raw long values; this class applies no unit or conversion.
	 */
	private long beginTime;

	private long endTime;

	private String addr;

	private int activityNumber;

	private int attachmentNumber;

	private String profile;

	/**
	 * A bare int code; nothing here limits it to known values.
	 */
	private int state;

	/**
	 * A byte rather than a boolean, so values other than 0 and 1 pass through unchanged.
	 */
	private byte isJoin;

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEnterpriseName() {
		return enterpriseName;
	}

	public void setEnterpriseName(String enterpriseName) {
		this.enterpriseName = enterpriseName;
	}

	public long getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(long beginTime) {
		this.beginTime = beginTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public int getActivityNumber() {
		return activityNumber;
	}

	public void setActivityNumber(int activityNumber) {
		this.activityNumber = activityNumber;
	}

	public int getAttachmentNumber() {
		return attachmentNumber;
	}

	public void setAttachmentNumber(int attachmentNumber) {
		this.attachmentNumber = attachmentNumber;
	}

	public String getProfile() {
		return profile;
	}

	public void setProfile(String profile) {
		this.profile = profile;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public byte getIsJoin() {
		return isJoin;
	}

	public void setIsJoin(byte isJoin) {
		this.isJoin = isJoin;
	}
}
