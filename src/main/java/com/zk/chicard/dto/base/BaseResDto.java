/*
 * Generic response envelope holding a status code, a reason and a single result of type T; the
 * code is boxed and may be null.
 */
package com.zk.chicard.dto.base;

public class BaseResDto<T> {

	private Integer code;

	private String reason;

	private T result;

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

	public T getResult() {
		return result;
	}

	public void setResult(T result) {
		this.result = result;
	}
}
