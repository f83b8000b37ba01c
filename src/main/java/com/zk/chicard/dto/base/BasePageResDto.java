/*
 * Generic paged response envelope: a status code and reason together with one page of result items
 * of type T, the page index and a timestamp.
 */
package com.zk.chicard.dto.base;

import java.util.List;

public class BasePageResDto<T> {

	/**
	 * Boxed, so an absent code stays null instead of reading as 0.
	 */
	private Integer code;

	private String reason;

	private List<T> result;

	private int pageIndex;

	private long timestamp;

	public Integer getCode() {
		return code;
	}

	public void setCode(Integer code) {
		this.code = code;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public List<T> getResult() {
		return result;
	}

	public void setResult(List<T> result) {
		this.result = result;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
