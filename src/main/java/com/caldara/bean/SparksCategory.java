/*
 * Holds one category record and fills itself from a server JSON object through fromJson, which
 * returns this on success or null on failure. The getters and setters then expose the parsed
 * fields. Required keys are read inside one outer try. The background and text-colour objects are
 * each read in their own inner try, so a problem there is printed and skipped rather than failing
 * the whole record.
 */
package com.caldara.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class SparksCategory implements Serializable {

	private static final long serialVersionUID = 1L;
	private int sparks_category_id;
	private int sparks_category_creator;
	private String sparks_category_name;
	private String sparks_category_desc;
	private int sparks_category_type;
	private String sparks_category_ico;
	private String title_text_color;
	private String bubble_text_color;
	/**
	 * Stays null when the JSON has no usable background object or when its type is none of the
	 * four strings checked in fromJson.
	 */
	private Background background;
	private int sparks_category_views;
	private int sparks_category_anonymous;

	private long sparks_category_create_timestamp;
	private int related_person;
	private int total_sparks;

	/**
	 * Mutates this instance in place. A missing required key, or a value that cannot be read as
	 * the requested type, prints its stack trace and returns null. Fields assigned before that key
	 * keep their new values, so a reused instance can be left half-updated.
	 */
	public SparksCategory fromJson(JSONObject jo) {
		try {
			sparks_category_id = jo.getInt("sparks_category_id");
			sparks_category_creator = jo.getInt("sparks_category_creator");
			sparks_category_name = jo.getString("sparks_category_name");
			sparks_category_desc = jo.getString("sparks_category_desc");
			sparks_category_type = jo.getInt("sparks_category_type");

			// The background is optional: a missing object, a missing value or mode key, or an
			// unknown type is caught here or skipped, leaves background as it was, and parsing
			// goes on.
			try {
				JSONObject bg = jo.getJSONObject("sparks_category_background");
				// The type string picks the branch. For "color" only the value is passed, while
				// the three image-like types also pass two zeros and the integer "mode", so those
				// types need a mode key and a color type does not.
				if ("color".equals(bg.getString("type"))) {
					background = new Background(Background.TYPE.COLOR, new Background.VALUE(
							bg.getString("value")));
				} else if ("resource".equals(bg.getString("type"))) {
					background = new Background(Background.TYPE.RESOURCE, new Background.VALUE(
							bg.getString("value"), 0, 0, bg.getInt("mode")));
				} else if ("net_image".equals(bg.getString("type"))) {
					background = new Background(Background.TYPE.NET_IMAGE, new Background.VALUE(
							bg.getString("value"), 0, 0, bg.getInt("mode")));
				} else if ("local_image".equals(bg.getString("type"))) {
					background = new Background(Background.TYPE.LOCAL_IMAGE, new Background.VALUE(
							bg.getString("value"), 0, 0, bg.getInt("mode")));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Text colours are optional too. Title is assigned before bubble, so an object with a
			// title but no bubble sets only title_text_color before the exception is caught.
			try {
				JSONObject jsonObject = jo
						.getJSONObject("sparks_category_text_color");
				title_text_color = jsonObject.getString("title");
				bubble_text_color = jsonObject.getString("bubble");
			} catch (Exception e) {
				e.printStackTrace();

			}
			// These keys are read after the optional sections, so a missing one still returns null
			// even when background and colours parsed.
			sparks_category_ico = jo.getString("sparks_category_ico");
			sparks_category_views = jo.getInt("sparks_category_views");
			sparks_category_anonymous = jo.getInt("sparks_category_anonymous");

			// Read with getLong rather than getInt, so timestamps beyond int range are kept whole.
			sparks_category_create_timestamp = jo
					.getLong("sparks_category_create_timestamp");
			related_person = jo.getInt("related_person");
			total_sparks = jo.getInt("total_sparks");

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return this;
	}

	public int getSparks_category_id() {
		return sparks_category_id;
	}

	public void setSparks_category_id(int sparks_category_id) {
		this.sparks_category_id = sparks_category_id;
	}

	public int getSparks_category_creator() {
		return sparks_category_creator;
	}

	public void setSparks_category_creator(int sparks_category_creator) {
		this.sparks_category_creator = sparks_category_creator;
	}

	public String getSparks_category_name() {
		return sparks_category_name;
	}

	public void setSparks_category_name(String sparks_category_name) {
		this.sparks_category_name = sparks_category_name;
	}

	public String getSparks_category_desc() {
		return sparks_category_desc;
	}

	public void setSparks_category_desc(String sparks_category_desc) {
		this.sparks_category_desc = sparks_category_desc;
	}

	public int getSparks_category_type() {
		return sparks_category_type;
	}

	public void setSparks_category_type(int sparks_category_type) {
		this.sparks_category_type = sparks_category_type;
	}

	public String getSparks_category_ico() {
		return sparks_category_ico;
	}

	public void setSparks_category_ico(String sparks_category_ico) {
		this.sparks_category_ico = sparks_category_ico;
	}

	public Background getBackground() {
		return background;
	}

	public void setBackground(Background background) {
		this.background = background;
	}

	public int getSparks_category_views() {
		return sparks_category_views;
	}

	public void setSparks_category_views(int sparks_category_views) {
		this.sparks_category_views = sparks_category_views;
	}

	public int getSparks_category_anonymous() {
		return sparks_category_anonymous;
	}

	public void setSparks_category_anonymous(int sparks_category_anonymous) {
		this.sparks_category_anonymous = sparks_category_anonymous;
	}

	public long getSparks_category_create_timestamp() {
		return sparks_category_create_timestamp;
	}

	public void setSparks_category_create_timestamp(
			long sparks_category_create_timestamp) {
		this.sparks_category_create_timestamp = sparks_category_create_timestamp;
	}

	public int getRelated_person() {
		return related_person;
	}

	public void setRelated_person(int related_person) {
		this.related_person = related_person;
	}

	public int getTotal_sparks() {
		return total_sparks;
	}

	public void setTotal_sparks(int total_sparks) {
		this.total_sparks = total_sparks;
	}

	public String getTitle_text_color() {
		return title_text_color;
	}

	public void setTitle_text_color(String title_text_color) {
		this.title_text_color = title_text_color;
	}

	public String getBubble_text_color() {
		return bubble_text_color;
	}

	public void setBubble_text_color(String bubble_text_color) {
		this.bubble_text_color = bubble_text_color;
	}

}
