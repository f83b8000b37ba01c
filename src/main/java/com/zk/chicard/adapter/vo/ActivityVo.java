/*
 * Plain view object for one activity in a list, holding its id, name, enterprise, start time and
 * number as given. The integer status code is never stored: the constructor and setStatus turn it
 * into a display name and a drawable resource id, so getStatus and getStatusIvResId are both
 * derived from one code. Callers use either the full constructor or the no-argument one plus
 * setters.
 */
package com.zk.chicard.adapter.vo;

import com.zk.chicard.R;
import com.zk.chicard.enums.ActivityStatusEnum;

public class ActivityVo {
	
	private long id;
	
	private String name;
	
	/**
	 * Holds the name that ActivityStatusEnum gives for the code, not the code itself.
	 */
	private String status;
	
	/**
	 * Drawable id that setStatus chooses from the code; it stays 0 until a known code is set.
	 */
	private int statusIvResId;

	private String enterpriseName;
	
	private String beginTime;
	
	private String number;
	
	public ActivityVo() {
		super();
	}

	public ActivityVo(long id, String name, int actStatus, String enterpriseName, String beginTime, String number) {
		super();
		this.setId(id);
		this.setName(name);
		this.setEnterpriseName(enterpriseName);
		this.setBeginTime(beginTime);
		this.setNumber(number);
		this.setStatus(actStatus);
	}
	
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStatus() {
		return status;
	}

	/**
	 * The name comes from ActivityStatusEnum.getName. The colour comes from four comparisons
	 * against the enum values. A code that matches none of them leaves statusIvResId as it was,
	 * which is 0 on a new object or the previous colour.
	 */
	public void setStatus(int actStatus) {
		this.status = ActivityStatusEnum.getName(actStatus);
		if (actStatus == ActivityStatusEnum.NOT_BEGINNING.getValue())
			this.statusIvResId = R.drawable.circle_red;
		else if (actStatus == ActivityStatusEnum.IN.getValue())
			this.statusIvResId = R.drawable.circle_green;
		else if (actStatus == ActivityStatusEnum.END.getValue())
			this.statusIvResId = R.drawable.circle_grey;
		else if (actStatus == ActivityStatusEnum.CANCEL.getValue())
			this.statusIvResId = R.drawable.circle_black;
	}

	public int getStatusIvResId() {
		return statusIvResId;
	}

	public void setStatusIvResId(int statusIvResId) {
		this.statusIvResId = statusIvResId;
	}

	public String getEnterpriseName() {
		return enterpriseName;
	}

	public void setEnterpriseName(String enterpriseName) {
		this.enterpriseName = enterpriseName;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}
	
}
