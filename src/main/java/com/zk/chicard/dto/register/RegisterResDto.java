/*
 * Registration response holding only a ticket string.
 */
package com.zk.chicard.dto.register;

public class RegisterResDto {

	private String ticket;

	public String getTicket() {
		return ticket;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}
}
