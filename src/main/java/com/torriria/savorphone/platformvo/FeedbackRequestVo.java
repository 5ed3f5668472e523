/*
 * Serializable feedback request holding a device id, suggestion text and a contact way as Strings.
 * Each field has a setter and a getter with no checks, so any field left unset stays null.
 */
package com.torriria.savorphone.platformvo;

import java.io.Serializable;

public class FeedbackRequestVo implements Serializable{

	private static final long serialVersionUID = 6422689338621615409L;
	private String deviceId;
	private String suggestion;
	private String contactWay;
	
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public void setSuggestion(String suggestion) {
		this.suggestion = suggestion;
	}
	public void setContactWay(String contactWay) {
		this.contactWay = contactWay;
	}
	public String getDeviceId() {
		return deviceId;
	}
	public String getSuggestion() {
		return suggestion;
	}
	public String getContactWay() {
		return contactWay;
	}

}
