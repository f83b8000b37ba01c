/*
 * Mutable holder for one selectable item with an int type, a title, a string value, and a checked
 * flag that callers toggle through setChecked.
 */
package com.zk.chicard.adapter.vo;

public class IndustryVo {

	private int type;

	private String title;

	private String value;

	private boolean checked;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
