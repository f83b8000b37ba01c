/*
 * Mutable summary of one activity for a list: a numeric id alongside a string number, the name, an
 * int state, the enterprise name and a long begin time.
 */
package com.zk.chicard.dto.activity;

public class ActListDto {

	/**
	 * id is a long key, while number is a separate string; this class does not link the two.
	 */
	private long id;

	private String number;

	private String name;

	private int state;

	private String enterpriseName;

	private long beginTime;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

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

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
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
}
