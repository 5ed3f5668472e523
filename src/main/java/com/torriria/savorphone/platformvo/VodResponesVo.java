/*
 * Platform response that adds a list of VodAndTopicItemVo entries, read through getContents and
 * null until it is populated.
 */
package com.torriria.savorphone.platformvo;

import java.util.List;

public class VodResponesVo extends BaseResponesVo {
	private static final long serialVersionUID = 9196856299931393725L;
	private List<VodAndTopicItemVo> content;
	public List<VodAndTopicItemVo> getContents() {
		return content;
	}
}
