package com.torriria.savorphone.platformvo;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * The favourites, keyed by id in the order added.
 */
public class VodStoreListVo implements Serializable {

	private static final long serialVersionUID = -7906553061128473590L;
	private LinkedHashMap<Integer, VodAndTopicItemVo> map = new LinkedHashMap<Integer, VodAndTopicItemVo>();

	public LinkedHashMap<Integer, VodAndTopicItemVo> getMap() {
		return map;
	}
}
