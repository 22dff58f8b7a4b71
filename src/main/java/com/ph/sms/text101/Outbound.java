/*
 * Plain holder for a recipient row: its row id, display name and mobile number.
 */
package com.ph.sms.text101;

/**
 * Holder for one row of the "outbound" table: a recipient of the outbox.
 */
public class Outbound {
	/**
	 * Row id in the outbound table; the tests pass it to MessageDBTask.getAllMessage to list this
	 * recipient's messages.
	 */
	private long id;
	private String name;
	private String mobile;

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

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
