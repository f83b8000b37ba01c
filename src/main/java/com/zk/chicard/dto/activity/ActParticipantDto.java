/*
 * Participant record as received from the server. It carries the same fields as ParticipantVo, but
 * with joinTime as a long. Getters and setters only.
 */
package com.zk.chicard.dto.activity;

public class ActParticipantDto {
	
	private long userId;
	
	private byte isMine;
	
	private String name;
	
	/**
	 * Numeric time; moving it into ParticipantVo needs a conversion to a String.
	 */
	private long joinTime;
	
	private String userLogo;
	
	private String userInfoUrl;
	
	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public byte getIsMine() {
		return isMine;
	}

	public void setIsMine(byte isMine) {
		this.isMine = isMine;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getJoinTime() {
		return joinTime;
	}

	public void setJoinTime(long joinTime) {
		this.joinTime = joinTime;
	}

	public String getUserLogo() {
		return userLogo;
	}

	public void setUserLogo(String userLogo) {
		this.userLogo = userLogo;
	}

	public String getUserInfoUrl() {
		return userInfoUrl;
	}

	public void setUserInfoUrl(String userInfoUrl) {
		this.userInfoUrl = userInfoUrl;
	}

}
