/*
 * Serializable record of one download: source URL, save path, state, byte progress, title and
 * version.
 */
package com.caldara.bean;

import java.io.Serializable;

public class DownloadItemBean implements Serializable{

	private static final long serialVersionUID = 1L;
	public String url;
	public String save_path;
	public int state;
	public long current_download;
	public long total_size;
	public String title;
	public String version;

}
