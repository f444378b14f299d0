/*
 * Two fields with getters and setters. Unlike the strings in most beans here, content has no ""
 * default, so both fields read null until they are set.
 */
package com.caldara.bean;

/**
 * 一个类别里还没有发布的火花：输入的内容和选中的背景。发布成功前一直保留，再次进入发布界面时恢复。
 */
public class SparksPublishInfo {

	private String content;
	private Background background;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Background getBackground() {
		return background;
	}

	public void setBackground(Background background) {
		this.background = background;
	}
}
