/*
 * Request body for a password change: the session token with the old and new passwords, stored as
 * given with no checks.
 */
package com.zk.chicard.dto.changepassword;

public class ChangePassReqDto {

	private String token;

	private String oldPassword;

	private String newPassword;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getOldPassword() {
		return oldPassword;
	}

	public void setOldPassword(String oldPassword) {
		this.oldPassword = oldPassword;
	}

	public String getNewPassword() {
		return newPassword;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}
}
