/*
 * Serializable read-only category entry with an id, a name and an image URL. The getter is
 * getImageUrl, while the field is named imageURL.
 */
package com.torriria.savorphone.platformvo;

import java.io.Serializable;

public class CategoryItemVo implements Serializable {

	private static final long serialVersionUID = -734759763691073023L;
	private int id;
	private String name;
	private String imageURL;
	
	public int getId() {
		return id;
	}
	public String getImageUrl() {
		return imageURL;
	}
	public String getName() {
		return name;
	}

}
