/*
 * Platform response adding two read-only Strings, update and url, on top of the status and result
 * inherited from BaseResponesVo.
 */
package com.torriria.savorphone.platformvo;

public class SplshResponesVo extends BaseResponesVo {
	private static final long serialVersionUID = 339018853389817604L;
	private String update;
	private String url;
	public String getUpdate() {
		return update;
	}
	public String getUrl() {
		return url;
	}
	
}
