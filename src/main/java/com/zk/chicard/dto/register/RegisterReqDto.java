/*
 * Registration request body with the same three string fields as LoginReqDto: phone number,
 * password and device id.
 */
package com.zk.chicard.dto.register;

public class RegisterReqDto {

	private String phoneNumber;

	private String password;

	private String deviceId;

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
}
