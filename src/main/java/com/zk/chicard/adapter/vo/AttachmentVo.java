/*
 * Immutable row model for one attachment: all values are fixed in the constructor, and the
 * downloaded flag decides whether AttachmentAdapter opens the file or starts a download on tap.
 */
package com.zk.chicard.adapter.vo;

public class AttachmentVo {

	private long id;

	private String name;

	private long size;

	private String url;

	private boolean downloaded;

	public AttachmentVo(long id, String name, long size, String url, boolean downloaded) {
		this.id = id;
		this.name = name;
		this.size = size;
		this.url = url;
		this.downloaded = downloaded;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public long getSize() {
		return size;
	}

	public String getUrl() {
		return url;
	}

	public boolean isDownloaded() {
		return downloaded;
	}

}
