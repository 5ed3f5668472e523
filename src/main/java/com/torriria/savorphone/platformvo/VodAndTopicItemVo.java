/*
 * Serializable read-only item shared by VodResponesVo and TopicResponesVo. It holds an id, title,
 * duration, image URL, content URL and name, with no setters.
 */
package com.torriria.savorphone.platformvo;

import java.io.Serializable;

public class VodAndTopicItemVo implements Serializable {

	private static final long serialVersionUID = -3658013171330538893L;
	private int id;
	private String title;
	private String duration;
	private String imageURL;
	private String contentURL;
	private String name;
	
	@Override
	public String toString() {
		// The text is labelled VodItemVo and uses the key imageUrl for the imageURL field; the
		// name field is left out.
		return "VodItemVo [id=" + id + ", title=" + title + ", duration="
				+ duration + ", imageUrl=" + imageURL + ", contentURL=" + contentURL + "]";
	}
	public String getName() {
		return name;
	}
	public String getImageURL() {
		return imageURL;
	}
	public int getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}
	public String getDuration() {
		return duration;
	}
	public String getContentURL() {
		return contentURL;
	}

}
