/*
 * Response to a photo upload: a status code, a reason and a long obj value.
 */
package com.zk.chicard.dto.index;

public class UploadPersonalPhotoResDto {

	private Integer code;

	private String reason;

	/**
	 * A primitive long, so it reads as 0 when never set.
	 */
	private long obj;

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

	public long getObj() {
		return obj;
	}

	public void setObj(long obj) {
		this.obj = obj;
	}
}
