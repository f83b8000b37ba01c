/*
 * Login response holding only the token string.
 */
package com.zk.chicard.dto.login;

public class LoginResDto {

	private String token;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
