/*
 * Pairs a comment id with a string-keyed tag map, such as one holding TAG_NEW_OR_HOT, which starts
 * empty; getTag returns null for any tag never set.
 */
package com.caldara.bean;

import java.util.HashMap;
import java.util.Map;

public class TagSparksComment {

	private static final long serialVersionUID = 1L;
	public static final String TAG_NEW_OR_HOT = "TAG_NEW_OR_HOT";

	private int comment_id;
	private Map<String, Object> tags = new HashMap<String, Object>();

	public int getComment_id() {
		return comment_id;
	}

	public void setComment_id(int comment_id) {
		this.comment_id = comment_id;
	}

	public Map<String, Object> getTags() {
		return tags;
	}

	public Object getTag(String tag) {
		return tags.get(tag);
	}

	/**
	 * Stores the given map itself, so later setTag calls write into the caller's map.
	 */
	public void setTags(Map<String, Object> tags) {
		this.tags = tags;
	}

	public void setTag(String tag, String value) {
		this.tags.put(tag, value);
	}

}
