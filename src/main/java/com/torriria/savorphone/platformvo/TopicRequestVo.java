/*
 * Paging request for a category's topics. Gson writes categoryId, pageNo and pageSize as JSON
 * keys, so it has setters only.
 */
package com.torriria.savorphone.platformvo;

import java.io.Serializable;

public class TopicRequestVo implements Serializable {

	private static final long serialVersionUID = -2478861059634707352L;
	private int categoryId;
	private int pageNo;
	private int pageSize;

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}
	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
}
