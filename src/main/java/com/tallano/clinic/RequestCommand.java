/*
 * Holds one command exchanged with the ECU: its database row as ContentValues, the raw and
 * formatted reply, and the sleep and read-timeout values that go with sending it. Instances are
 * built by CommandManager and cached per auto.
 */
package com.tallano.clinic;

import android.content.ContentValues;

/**
 * Command bean;
 * 
 */
public class RequestCommand {
	/**
	 * Stays null unless set; PreferencesActivity reads its "code" entry and rewrites "name" in
	 * place.
	 */
	private ContentValues baseInfo = null; // command info

	private String rawData = ""; // data return from ecu, no format

	private String formatData = ""; // data return from ecu, formatted

	private Integer sleeptime = 10; // system sleep time before send command

	private Integer timeout = 2000; // read ecu timeout

	/**
	 * Kept apart from the "code" entry in baseInfo; TrafficActivity matches this field.
	 */
	private String code = "";

	private String type = "";

	public RequestCommand() {

	}

	/**
	 * Leaves baseInfo null.
	 */
	public RequestCommand(String rawData, String formatData, Integer sleeptime,
			Integer timeout, String code, String type) {
		super();
		this.rawData = rawData;
		this.formatData = formatData;
		this.sleeptime = sleeptime;
		this.timeout = timeout;
		this.code = code;
		this.type = type;
	}

	public ContentValues getBaseInfo() {
		return baseInfo;
	}

	public void setBaseInfo(ContentValues baseInfo) {
		this.baseInfo = baseInfo;
	}

	public String getRawData() {
		return rawData;
	}

	public void setRawData(String rawData) {
		this.rawData = rawData;
	}

	public String getFormatData() {
		return formatData;
	}

	public void setFormatData(String formatData) {
		this.formatData = formatData;
	}

	public Integer getSleeptime() {
		return sleeptime;
	}

	public void setSleeptime(Integer sleeptime) {
		this.sleeptime = sleeptime;
	}

	public Integer getTimeout() {
		return timeout;
	}

	public void setTimeout(Integer timeout) {
		this.timeout = timeout;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

}
