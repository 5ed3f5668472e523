package com.torriria.savorphone.platformvo;

import java.io.Serializable;

/**
 * Time spent on a play screen (duration, in seconds) in the paired hotel room.
 */
public class LocationStaticsRequestVo implements Serializable {

	private static final long serialVersionUID = 3380412278519033014L;
	private int hotelId;
	private int roomId;
	private int type;
	private int duration;

	public void setHotelId(int hotelId) {
		this.hotelId = hotelId;
	}
	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}
	public void setType(int type) {
		this.type = type;
	}
	public void setDuration(int duration) {
		this.duration = duration;
	}
}
