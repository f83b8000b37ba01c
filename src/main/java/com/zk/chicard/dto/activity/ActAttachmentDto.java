/*
 * Mutable holder for one attachment's id, name, size and URL, with a no-argument constructor and a
 * getter and setter per field.
 */
package com.zk.chicard.dto.activity;

public class ActAttachmentDto {

	private long attachmentId;

	private String attachmentName;

	/**
	 * A long, so byte counts beyond the int range still fit.
	 */
	private long attachmentSize;

	private String attachmentUrl;

	public long getAttachmentId() {
		return attachmentId;
	}

	public void setAttachmentId(long attachmentId) {
		this.attachmentId = attachmentId;
	}

	public String getAttachmentName() {
		return attachmentName;
	}

	public void setAttachmentName(String attachmentName) {
		this.attachmentName = attachmentName;
	}

	public long getAttachmentSize() {
		return attachmentSize;
	}

	public void setAttachmentSize(long attachmentSize) {
		this.attachmentSize = attachmentSize;
	}

	public String getAttachmentUrl() {
		return attachmentUrl;
	}

	public void setAttachmentUrl(String attachmentUrl) {
		this.attachmentUrl = attachmentUrl;
	}
}
