/*
 * Mutable holder for one evaluation entry: an id, name, position, profile text, the evaluation
 * text and a hide flag.
 */
package com.zk.chicard.dto.index;

public class EnterpriseEvaluation {

	private long id;

	private String name;

	private String position;

	private String proFile;

	private String evaluate;

	/**
	 * A boxed Byte, so it can be null when the value is absent, unlike a primitive, which defaults
	 * to 0.
	 */
	private Byte isHide;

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

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getProFile() {
		return proFile;
	}

	public void setProFile(String proFile) {
		this.proFile = proFile;
	}

	public String getEvaluate() {
		return evaluate;
	}

	public void setEvaluate(String evaluate) {
		this.evaluate = evaluate;
	}

	public Byte getIsHide() {
		return isHide;
	}

	public void setIsHide(Byte isHide) {
		this.isHide = isHide;
	}
}
