/*
 * Serializable comment record that fills itself from a JSON object by reflecting over its own
 * declared fields and copying each key that exactly matches a field name. Int, long and String
 * fields are handled, and fields of any other type are left alone. Failures on a single field are
 * printed and skipped, so the remaining fields still load.
 */
package com.caldara.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.lang.reflect.Field;

import org.json.JSONObject;

public class CommentBean implements Serializable{
	private static final long	serialVersionUID	= 1L;
	
	private int commid = 0;
	private long dateline = 0;
	private String headimg = "";
	private int isdelete = 0;
	private String message = "";
	private int replycount = 0;
	private int tid = 0;
	private int touid  = 0;
	private String tousername  = "";
	private int uid = 0;
	private int upid = 0;
	private String username = "";
	private String collegename = "";
	private int sex = 0;
	private int age = 0;
	
	public CommentBean()
	{
		
	}
	
	/**
	 * Keys must match field names exactly, with no lowercase fallback, so the JSON must use
	 * isdelete, replycount and the other names as written. Static fields such as serialVersionUID
	 * are visited too; setting one throws only when its key is present, and that error is just
	 * printed.
	 */
	public CommentBean fromJson(JSONObject json)
	{
		Field[] fieldArray = this.getClass().getDeclaredFields();
		
		for (Field f : fieldArray)
		{
			try
			{
				String name = f.getName();
				
				String fixName = "";
				if(json.has(name))
					fixName = name;
				
				if(!TextUtils.isEmpty(fixName))
				{
					f.setAccessible(true);

					if (f.getType().equals(Integer.class)
							|| f.getType().equals(int.class))
					{
						// getInt accepts a numeric string such as "3" as well as a number. A
						// non-numeric value throws, leaving the field at its previous value.
						f.set(this, json.getInt(fixName));
					} 
					else if (f.getType().equals(Long.class)
							|| f.getType().equals(long.class))
					{
						f.set(this, json.getLong(fixName));
					} 
					else if (f.getType().equals(String.class))
					{
						String value = json.getString(fixName);
						// A JSON null comes back from getString as the text "null", so it is
						// mapped to empty.
						if ("null".equals(value))
							value = "";
						f.set(this, value);
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		return this;
	}

	public int getCommid()
	{
		return commid;
	}

	public long getDateline()
	{
		return dateline;
	}

	public String getHeadimg()
	{
		return headimg;
	}

	public int getIsDelete()
	{
		return isdelete;
	}

	public String getMessage()
	{
		return message;
	}

	public int getReplycount()
	{
		return replycount;
	}

	public int getTid()
	{
		return tid;
	}

	public int getTouid()
	{
		return touid;
	}

	public String getTousername()
	{
		// Returns empty rather than null, because setTousername accepts null.
		if(tousername == null)
			tousername = "";
		return tousername;
	}

	public int getUid()
	{
		return uid;
	}

	public int getUpid()
	{
		return upid;
	}

	public String getUsername()
	{
		return username;
	}

	public void setCommid(int commid)
	{
		this.commid = commid;
	}

	public void setDateline(long dateline)
	{
		this.dateline = dateline;
	}

	public void setHeadimg(String headimg)
	{
		this.headimg = headimg;
	}

	public void setIsDelete(int isDelete)
	{
		this.isdelete = isDelete;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public void setReplycount(int replycount)
	{
		this.replycount = replycount;
	}

	public void setTid(int tid)
	{
		this.tid = tid;
	}

	public void setTouid(int touid)
	{
		this.touid = touid;
	}

	public void setTousername(String tousername)
	{
		this.tousername = tousername;
	}

	public void setUid(int uid)
	{
		this.uid = uid;
	}

	public void setUpid(int upid)
	{
		this.upid = upid;
	}

	public void setUsername(String username)
	{
		this.username = username;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	/**
	 * @return the collegename
	 */
	public String getCollegename() {
		return collegename;
	}

	/**
	 * @param collegename the collegename to set
	 */
	public void setCollegename(String collegename) {
		this.collegename = collegename;
	}
}
