package com.caldara.imgCache.download;

/**
 * Its only method maps a url string to its downloaded bytes.
 */
public interface Downloader {
	/**
	 * 下载url对应的数据，以byte[]形式返回
	 * @param urlString 要下载数据的url
	 */
	public byte[] download(String urlString);
	
}
