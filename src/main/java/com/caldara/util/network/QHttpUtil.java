/*
 * Static helpers that parse query strings and form values, and fetch URLs over HttpURLConnection
 * into files or byte arrays. The fetch methods share one pattern. Each opens a GET that accepts
 * gzip, wraps the stream in GZIPInputStream when the response reports gzip, and copies in
 * 1024-byte chunks. Except for download_image2, each writes to a ".tmp" sibling that is renamed
 * onto the target only after the copy completes, so an existing target counts as a finished cache
 * hit and skips the network. getQueryParameters yields QParameter pairs, and splitResponse turns
 * the first two pair values into an oauth token map.
 */
package com.caldara.util.network;

import android.util.Log;

import com.caldara.activity.BaseActivity;
import com.caldara.imgCache.FinalBitmap;
import com.caldara.util.FileUtils;
import com.caldara.util.MD5Util;
import com.caldara.util.VAR;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class QHttpUtil {

	/**
	 * This callback should be implemented to receive information about
	 * download progress.
	 */
	public interface DownloadProgress {

		/**
		 * Called as a download progresses.
		 * 
		 * @param current
		 *            the current number of bytes downloaded
		 */
		public void setCurrentDownloadBytes(int current);
	}

	public static String getContentType(String file) {
		return null;
	}

	public static String getContentType(File file) {
		return null;
	}

	/**
	 * Splits on '&' and keeps only pieces that split on '=' into exactly two parts. For example,
	 * "?x=1&y=&z&a=b=c" yields only x=1: "y=" splits to one part because Java drops trailing empty
	 * strings, "z" has no '=', and "a=b=c" has three parts. Names and values are not
	 * percent-decoded here.
	 */
	public static List<QParameter> getQueryParameters(String queryString) {
		if (queryString.startsWith("?")) {
			queryString = queryString.substring(1);
		}

		List<QParameter> result = new ArrayList<QParameter>();

		if (queryString == null || queryString.equals("")) {
			return result;
		}

		String[] p = queryString.split("&");
		for (String s : p) {
			if (s != null && !s.equals("")) {
				if (s.indexOf('=') > -1) {
					String[] temp = s.split("=");
					if (temp.length == 2) {
						result.add(new QParameter(temp[0], temp[1]));

					}
				}
			}
		}
		return result;
	}

	/**
	 * Unescape an URL encoded value.
	 * 
	 * @param value
	 *            String Should be in UTF-8
	 * @return the decoded string
	 */
	public static String formParamDecode(String value) {
		// The first pass sizes the byte array by counting each "%XX" escape as one byte and every
		// other char as one byte. For example, "a%20b" gives 3.
		int nCount = 0;
		for (int i = 0; i < value.length(); i++) {
			if (value.charAt(i) == '%') {
				i += 2;
			}
			nCount++;
		}
		byte[] ba = new byte[nCount];
		int nCount2 = 0;

		// The second pass fills the array: plain chars are cast to a byte, and each "%XX" is
		// parsed as hex and the index skips the two digits. The bytes are then read as UTF-8, so
		// "%C3%A9" becomes one character and "a%20b" becomes "a b".
		for (int i = 0; i < value.length(); i++) {
			if (value.charAt(i) != '%') {
				byte b = (byte) value.charAt(i);
				ba[nCount2++] = b;

			} else {
				char c1 = value.charAt(i + 1), c2 = value.charAt(i + 2);
				String s = c1 + "" + c2;
				byte b = Integer.valueOf(s, 16).byteValue();
				ba[nCount2++] = b;
				i += 2;
			}
		}
		String out = "";
		try {
			out = new String(ba, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// shouldn't happen because UTF-8 is always supported
			e.printStackTrace();
		}
		return out;

	}

	public static boolean isEmpty(String s) {
		return s == null || s.equals("");
	}

	public static Map<String, String> splitResponse(String response) {
		Map<String, String> map = new HashMap<String, String>();
		// Needs at least three '&'-separated pairs. The values of the first and second pairs are
		// stored under oauth_token and oauth_token_secret whatever their own keys are. For
		// example, "t=abc&s=xyz&c=1" gives abc and xyz. A pair that does not split into exactly
		// two parts leaves its key absent.
		if (!isEmpty(response)) {
			String[] array = response.split("&");
			if (array != null && array.length > 2) {
				String tokenPair = array[0];
				String secretPair = array[1];
				String[] tokenParts = tokenPair.split("=");
				if (tokenParts.length == 2) {
					map.put("oauth_token", tokenParts[1]);
				}
				String[] secretParts = secretPair.split("=");
				if (secretParts.length == 2) {
					map.put("oauth_token_secret", secretParts[1]);
				}
			}
		}

		return map;
	}

	/**
	 * Returns the existing file at savePath without any request. Otherwise it downloads to
	 * savePath + ".tmp" and renames that onto savePath. Any exception, including one from a null
	 * progressReceiver, makes the result null.
	 */
	public static File download(String urlString, String savePath, DownloadProgress progressReceiver) {

		File downloadfile = new File(savePath);
		try {
			if (! downloadfile.exists()) {
				System.gc();
				System.runFinalization();
				
				URL url = new URL(urlString);
				HttpURLConnection con = (HttpURLConnection) url.openConnection();
	
				con.setRequestMethod("GET");
				// Allows a compressed reply. getContentEncoding then tells the code whether the
				// body must be inflated before it is written.
				con.setRequestProperty("Accept-Encoding", "gzip, identity");
				con.setDoInput(true);
				con.connect();
				String content_encode = con.getContentEncoding();
	
				//下载所生成的临时文件
				File cachefilenametmp = new File(savePath+".tmp");
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(cachefilenametmp));
	
				byte[] buf = new byte[1024];
				int downszie = 0;
	
				InputStream in = con.getInputStream();
				if (content_encode != null && content_encode.equals("gzip")) {
					GZIPInputStream zipin = new GZIPInputStream(in);
					if (zipin != null) {
						int len = 0;
						while ((len = zipin.read(buf)) > 0) {
							bos.write(buf, 0, len);
							downszie += len;
							// Reports a running total after every chunk. On the gzip path this
							// counts decompressed bytes, not bytes received.
							progressReceiver.setCurrentDownloadBytes(downszie);
						}
						bos.close();
						zipin.close();
						in.close();
						//将下载文件缓存，将临时文件改为正式文件，该操作是在没有错误情况下
						cachefilenametmp.renameTo(downloadfile);
						return downloadfile;
					}
				}
	
				int len = 0;
				while ((len = in.read(buf)) > 0) {
					bos.write(buf, 0, len);
					downszie += len;
					progressReceiver.setCurrentDownloadBytes(downszie);
				}
				bos.close();
				in.close();
				//将下载文件缓存，将临时文件改为正式文件，该操作是在没有错误情况下
				cachefilenametmp.renameTo(downloadfile);
				return downloadfile;
			}						
		} catch (Exception e) {
			downloadfile = null;
		}
		return downloadfile;

	}
	
	public static byte[] download_image1(String stringurl) {
		try {
			System.gc();
			System.runFinalization();
			
			// The cache file name is BaseActivity.FINAL_USER_IMAGE_PATH plus MD5Util.encode of the
			// URL plus the extension that FileUtils derives from the URL. The same URL therefore
			// always maps to the same file.
			String cachefilename = BaseActivity.FINAL_USER_IMAGE_PATH + MD5Util.encode(stringurl)+ FileUtils.getImageFileExtension(stringurl);
			File cachefile = new File(cachefilename);
			Log.i("download_image1", cachefilename);

			if (! cachefile.exists()) {
				URL imageurl = new URL(stringurl);
				HttpURLConnection con = (HttpURLConnection) imageurl.openConnection();
				
				con.setRequestMethod("GET");
				con.setRequestProperty("Accept-Encoding", "gzip, identity");
				con.setDoInput(true);
				con.connect();
				String content_encode = con.getContentEncoding();
	
				//下载所生成的临时文件
				File cachefilenametmp = new File(cachefilename+".tmp");
				// Each chunk goes both to the temporary file and to this in-memory buffer, so the
				// bytes can be returned without reading the file back.
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(cachefilenametmp));
	
				int allBytes = 0;
	
				byte[] buf = new byte[1024];
				int downszie = 0;
	
				allBytes = con.getContentLength();
				Log.i(VAR.LEVEL_INFO, stringurl + "[download1 size:" + allBytes +"Content-Encode"+ content_encode+"]"); 
				InputStream in = con.getInputStream();
				if (content_encode != null && content_encode.equals("gzip")) {
					GZIPInputStream zipin = new GZIPInputStream(in);
					if (zipin != null) {
						int len = 0;
						while ((len = zipin.read(buf)) > 0) {
							bos.write(buf, 0, len);
							baos.write(buf, 0, len);
							downszie += len;
						}
						baos.close();
						bos.close();
						zipin.close();
						in.close();
						//将下载文件缓存，将临时文件改为正式文件，该操作是在没有错误情况下
						cachefilenametmp.renameTo(cachefile);
						return baos.toByteArray();
					}
				}
	
				int len = 0;
				while ((len = in.read(buf)) > 0) {
					bos.write(buf, 0, len);
					baos.write(buf, 0, len);
					downszie += len;
				}
				baos.close();
				bos.close();
				in.close();
				//将下载文件缓存，将临时文件改为正式文件，该操作是在没有错误情况下
				cachefilenametmp.renameTo(cachefile);
				return baos.toByteArray();
			}
			
			Log.i("download_image1","exists: " + cachefilename);
			// Cache hit: the stored bytes are read from disk instead of requested. An exception on
			// either path is printed and null is returned.
			byte[] b = FileUtils.getBytes(cachefile);
			return b;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Always downloads, with no existence check. It writes straight to FinalBitmap's disk cache
	 * path under the same MD5Util and extension naming as download_image1, without a temporary
	 * file, and returns the body bytes, or null on any exception.
	 */
	public static byte[] download_image2(String stringurl) {

		Log.i(VAR.LEVEL_INFO, "download2 url:"+stringurl);
		try {
			System.gc();
			System.runFinalization();
			
			URL imageurl = new URL(stringurl);
			HttpURLConnection con = (HttpURLConnection) imageurl.openConnection();
			
			con.setRequestMethod("GET");
			con.setRequestProperty("Accept-Encoding", "gzip, identity");
			con.setDoInput(true);
			con.connect();
			String content_encode = con.getContentEncoding();

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// This opens the cache file directly, so it is created or truncated before any body
			// bytes arrive.
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(FinalBitmap.getDiskCachePath() + MD5Util.encode(stringurl)+ FileUtils.getImageFileExtension(stringurl)));

			int downszie = 0;
			byte[] buf = new byte[1024];
			Log.i(VAR.LEVEL_INFO, "download2 image size:"+con.getContentLength());
			Log.i(VAR.LEVEL_INFO, stringurl + "[download2 size:" + con.getContentLength() +"Content-Encode"+ content_encode+"]"); 
			InputStream in = con.getInputStream();
			if (content_encode != null && content_encode.equals("gzip")) {
				GZIPInputStream zipin = new GZIPInputStream(in);
				if (zipin != null) {
					int len = 0;
					while ((len = zipin.read(buf)) > 0) {
						bos.write(buf, 0, len);
						baos.write(buf, 0, len);
						downszie += len;
					}
					baos.close();
					bos.close();
					zipin.close();
					in.close();
					// The gzip branch returns here. The plain copy below runs only when the
					// encoding is absent or not "gzip".
					return baos.toByteArray();
				}
			}

			int len = 0;
			while ((len = in.read(buf)) > 0) {
				bos.write(buf, 0, len);
				baos.write(buf, 0, len);
				downszie += len;
			}
			baos.close();
			bos.close();
			in.close();
			return baos.toByteArray();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	

	/**
	 * 
	 * @param url 资源下载地址
	 * @param savePath	资源保存地址
	 * @return true if the file exists or was downloaded
	 */
	public static boolean download_image3(String url, String savePath) {

		try {
			System.gc();
			System.runFinalization();
	
			File cachefile = new File(savePath);
			Log.i("download_image1", savePath);
	
			if (! cachefile.exists()) {
				URL imageurl = new URL(url);
				HttpURLConnection con = (HttpURLConnection) imageurl.openConnection();
				
				con.setRequestMethod("GET");
				con.setRequestProperty("Accept-Encoding", "gzip, identity");
				con.setDoInput(true);
				con.connect();
				String content_encode = con.getContentEncoding();
	
				//下载所生成的临时文件
				File cachefilenametmp = new File(savePath+".tmp");
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(cachefilenametmp));
	
				int allBytes = 0;
	
				byte[] buf = new byte[1024];
				int downszie = 0;
	
				allBytes = con.getContentLength();
				Log.i(VAR.LEVEL_INFO, url + "[download1 size:" + allBytes +"Content-Encode"+ content_encode+"]"); 
				InputStream in = con.getInputStream();
				if (content_encode != null && content_encode.equals("gzip")) {
					GZIPInputStream zipin = new GZIPInputStream(in);
					if (zipin != null) {
						int len = 0;
						while ((len = zipin.read(buf)) > 0) {
							bos.write(buf, 0, len);
							baos.write(buf, 0, len);
							downszie += len;
						}
						baos.close();
						bos.close();
						zipin.close();
						in.close();
						//将下载文件缓存，将临时文件改为正式文件，该操作是在没有错误情况下
						cachefilenametmp.renameTo(cachefile);
						return true;
					}
				}
	
				int len = 0;
				while ((len = in.read(buf)) > 0) {
					bos.write(buf, 0, len);
					baos.write(buf, 0, len);
					downszie += len;
				}
				baos.close();
				bos.close();
				in.close();
				//将下载文件缓存，将临时文件改为正式文件，该操作是在没有错误情况下
				cachefilenametmp.renameTo(cachefile);
				return true;
			}
			
			Log.i("download_image1","exists: " + savePath);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
}
