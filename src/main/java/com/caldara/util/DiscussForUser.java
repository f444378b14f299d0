/*
 * Holds one comment whose fields are set once in the constructor, except msg, which setMsg can
 * replace. Styled text is not serializable, so writeObject saves only msg's plain text after the
 * default fields, and readObject reads it back in the same order and rebuilds an unstyled
 * SpannableString.
 */
package com.caldara.util;

import android.text.SpannableString;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * One comment under a chatter post: who wrote it to whom (names and uids), its text and its
 * createtime (seconds, kept as the string received).
 */
public class DiscussForUser implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String from;
	private String to;
	private String fromUID;
	private String toUID;
	/**
	 * Skipped by default serialization; the custom writeObject and readObject carry its text
	 * instead.
	 */
	private transient SpannableString msg;
	private String dis_time;

	public DiscussForUser(String id, String from, String to, String fromUID, String toUID,
			SpannableString msg, String dis_time) {
		this.id = id;
		this.from = from;
		this.to = to;
		this.fromUID = fromUID;
		this.toUID = toUID;
		this.msg = msg;
		this.dis_time = dis_time;
	}

	public String getId() {
		return id;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public String getFromUID() {
		return fromUID;
	}

	public String getToUID() {
		return toUID;
	}

	public SpannableString getMsg() {
		return msg;
	}

	public void setMsg(SpannableString msg) {
		this.msg = msg;
	}

	public String getDis_time() {
		return dis_time;
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeObject(msg == null ? null : msg.toString());
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		String text = (String) in.readObject();
		// A null msg comes back as null; spans such as expression images are lost and must be
		// built again, for example with ChatterUtil.StringToSpan.
		msg = text == null ? null : new SpannableString(text);
	}
}
