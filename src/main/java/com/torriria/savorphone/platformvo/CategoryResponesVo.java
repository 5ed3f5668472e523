/*
 * Platform response that adds a list of CategoryItemVo entries; getContents returns the content
 * field, which is null until it is populated.
 */
package com.torriria.savorphone.platformvo;

import java.util.List;

public class CategoryResponesVo extends BaseResponesVo {
	private static final long serialVersionUID = -4288297082489618707L;
	private List<CategoryItemVo> content;
	public List<CategoryItemVo> getContents() {
		return content;
	}
}
