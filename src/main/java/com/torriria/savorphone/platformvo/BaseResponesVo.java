/*
 * Serializable base for platform responses holding an int status and a String result; it defines
 * getters only and no setters.
 */
package com.torriria.savorphone.platformvo;

import java.io.Serializable;

public class BaseResponesVo implements Serializable{

	private static final long serialVersionUID = -3249467359047024088L;
	private int status;
	private String result;
	
	public int getStatus() {
		return status;
	}
	public String getResult() {
		return result;
	}

}
