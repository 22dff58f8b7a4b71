/*
 * Plain holder for one stored message row: its id, the id of the outbound record it belongs to,
 * its text and its date string. toString returns the text, so a list adapter shows the message
 * itself.
 */
package com.ph.sms.text101;

public class Message {
	private long id;
	private long outbound_id;
	private String message;
	private String date;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getOutboundId() {
		return outbound_id;
	}

	public void setOutboundId(long outbound_id) {
		this.outbound_id = outbound_id;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
	
	public void setDate (String date) {
		this.date = date;
	}
	
	public String getDate () {
		return date;
	}

	@Override
	public String toString() {
		return message;
	}
}
