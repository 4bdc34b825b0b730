/*
 * Stores one SMS record as a mutable bean and derives two display values from raw fields: a read
 * marker and a formatted date.
 */
package com.welnofen.smsviewer;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SMSMessage {
	private String name = "";
	private String address = "";
	private String body = "";
	private int read = 0;
	/**
	 * Set by setRead; setReadst can overwrite it out of step with read.
	 */
	private String readst = "";

	/**
	 * Starts null, unlike the other strings.
	 */
	private String thread_id;

	private String _ID = "";
	/**
	 * Milliseconds since the epoch.
	 */
	private long date = 0;
	private int count = 0;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public int getRead() {
		return read;
	}

	public void setRead(int read) {
		this.read = read;
		// Only exactly 1 gives the empty marker; 0 or any other value gives one space.
		if (read == 1) {
			readst = "";
		} else {
			readst = " ";
		}
	}

	public String get_ID() {
		return _ID;
	}

	public void set_ID(String _id) {
		_ID = _id;
	}

	public String getDate() {
		// Uses the default locale and time zone, so a date of 0 prints the epoch in local time.
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"EEE, d MMM yyyy HH:mm");
		String datest = dateFormat.format(new Date(date));
		return datest;
	}

	public void setDate(long date) {
		this.date = date;
	}

	SMSMessage() {
		super();
	}

	public String getReadst() {
		return readst;
	}

	public void setReadst(String readst) {
		this.readst = readst;
	}

	public String getThread_id() {
		return thread_id;
	}

	public void setThread_id(String thread_id) {
		this.thread_id = thread_id;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

}
