/*
 * Platform response exposing a list of VodAndTopicItemVo entries through getContents.
 */
package com.torriria.savorphone.platformvo;

import java.util.List;

public class TopicResponesVo extends BaseResponesVo {
	private List<VodAndTopicItemVo> content;

	public List<VodAndTopicItemVo> getContents() {
		return content;
	}
}
