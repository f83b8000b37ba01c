/*
 * Gives each constant a fixed int code through getValue, independent of declaration order or
 * ordinal.
 */
package com.zk.chicard.enums;

/**
 * The screen the scanner was opened from, passed as the "scanEntrance" extra.
 */
public enum ScanEntranceEnum {

	INDEX(1),
	ACTIVITY(2);
	
	private int value;
	
	private ScanEntranceEnum(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

}
