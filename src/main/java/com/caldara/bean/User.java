/*
 * Holds one liker's id and name with getters and setters; name starts as "", so it is null only if
 * a setter passes null.
 */
package com.caldara.bean;

import java.io.Serializable;

/**
 * A user who liked a post (TwitterBean's likeuserlist). Serializable because TwitterBean holds it.
 */
public class User implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id; // 用户ID
	private String name = ""; // 用户名

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
