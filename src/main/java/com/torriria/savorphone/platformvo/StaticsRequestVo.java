package com.torriria.savorphone.platformvo;

import java.io.Serializable;

/**
 * Statistics record posted by PlayLogAsyncTask.
 */
public class StaticsRequestVo implements Serializable {

	private static final long serialVersionUID = 8045127384459712650L;

}
