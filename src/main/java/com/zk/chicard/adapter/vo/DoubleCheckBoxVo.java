/*
 * Holds the state for a view with two check boxes side by side. Each side has an int id, a title
 * and a checked flag, with getters and setters only and no logic.
 */
package com.zk.chicard.adapter.vo;

/**
 * 两个check box的view VO
 */
public class DoubleCheckBoxVo {

	/**
	 * The left fields pair with rightId, rightTitle and rightChecked. Both checked flags start as
	 * false.
	 */
	private int leftId;
	
	private String leftTitle;
	
	private boolean leftChecked;
	
	private String rightTitle;
	
	private int rightId;
	
	private boolean rightChecked;

	public int getLeftId() {
		return leftId;
	}

	public void setLeftId(int leftId) {
		this.leftId = leftId;
	}

	public String getLeftTitle() {
		return leftTitle;
	}

	public void setLeftTitle(String leftTitle) {
		this.leftTitle = leftTitle;
	}

	public String getRightTitle() {
		return rightTitle;
	}

	public void setRightTitle(String rightTitle) {
		this.rightTitle = rightTitle;
	}

	public int getRightId() {
		return rightId;
	}

	public void setRightId(int rightId) {
		this.rightId = rightId;
	}

	public boolean isLeftChecked() {
		return leftChecked;
	}

	public void setLeftChecked(boolean leftChecked) {
		this.leftChecked = leftChecked;
	}

	public boolean isRightChecked() {
		return rightChecked;
	}

	public void setRightChecked(boolean rightChecked) {
		this.rightChecked = rightChecked;
	}
	
}
