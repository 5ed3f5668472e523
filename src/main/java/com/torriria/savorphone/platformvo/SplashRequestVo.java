/*
 * Serializable splash request holding one long, lastTime, which can be set but has no getter.
 */
package com.torriria.savorphone.platformvo;

import java.io.Serializable;

public class SplashRequestVo implements Serializable {

	private static final long serialVersionUID = -3309722135030002104L;
	private long lastTime;
	
	public void setLastTime(long lastTime) {
		this.lastTime = lastTime;
	}
}
