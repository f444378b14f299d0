/*
 * Runs blocking HTTP calls with Apache Commons HttpClient 3, building a new client and connection
 * manager for every request and releasing the connection in finally. GET appends the query string
 * to the URL and form POST sends it as the body. Multipart POST does both: it puts the string in
 * the URL and splits it back into string parts placed before the file parts. Each call attaches
 * and refreshes one static PHPSESSID cookie shared by all instances and threads, so later requests
 * carry the session. Non-200 statuses are only logged and the body is still returned.
 */
package com.caldara.util.network;

import android.util.Log;

import com.caldara.util.CustomMultipartRequestEntity;

import java.io.File;
import java.util.List;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.SimpleHttpConnectionManager;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.EntityEnclosingMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.commons.httpclient.params.HttpMethodParams;

/**
 * 用于同步网络请求.<br>
 * 每个请求都将新建一个Connection，请求完成后自动销毁.
 * 
 */
public class QHttpClient {
	/**
	 * Content length of the last multipart entity built by the listener overload; it is set before
	 * executeMethod so progress callbacks can use it as the denominator.
	 */
	private long totalsiaze;
	/**
	 * 获得上传文件的总大小
	 * @return
	 */
	public long getTotalsiaze()
	{
		return totalsiaze;
	}
	/**
	 * Receives percentages from 0 up to MAX_FILE_UPLOAD_PERCENT during a listener upload.
	 */
	public interface OnHttpClientListener
	{
		void pregress(int current);
		
	}

	/** 默认超时5000毫秒 */
	private static final int CONNECTION_TIMEOUT = 5000;

	/** 用于httpClient暂存服务器返回的cookie */
	private static Cookie cookie_saved = null;
	/** 用于httpClient暂存的服务器返回的cookie的名称 */
	private static final String SESSION_ID_NAME = "PHPSESSID";

	/**
	 * 通过GET发送请求.<br>
	 * 
	 * @param url
	 *            请求的url.
	 * @param queryString
	 *            请求参数串.
	 * @throws Exception
	 *             httpClient产生的异常.
	 */
	public String httpGet(String url, String queryString) throws Exception {

		// 0 means the 5000 ms default.
		return httpGet(url, queryString, 0);
	}

	public String httpGet(String url, String queryString, int timeout)
			throws Exception {
		if (queryString != null && !queryString.equals("")) {
			if (url.indexOf("?") != -1) {
				url += "&" + queryString;
			} else {
				url += "?" + queryString;
			}
		}

		String responseData;

		// Any value of zero or less becomes 5000 ms, which is then used for both the socket read
		// and the connection timeout.
		if (timeout <= 0) {
			timeout = CONNECTION_TIMEOUT;
		}
		// The true flag makes the manager close the connection after each use, so nothing is
		// pooled between calls.
		HttpClient httpClient = new HttpClient(new HttpClientParams(),
				new SimpleHttpConnectionManager(true));
		HttpMethod httpGet = new GetMethod(url);
		httpGet.getParams().setParameter(HttpMethodParams.SO_TIMEOUT, timeout);// 设置超时
		httpClient.getHttpConnectionManager().getParams().setSoTimeout(timeout);
		// 设置连接超时
		httpClient.getHttpConnectionManager().getParams()
				.setConnectionTimeout(timeout);
		// The session cookie saved by an earlier call, possibly from another instance, is attached
		// to this client's state.
		if (cookie_saved != null) {
			httpClient.getState().addCookie(cookie_saved);
		}
		try {
			int statusCode = httpClient.executeMethod(httpGet);
			// Only logged to stderr; callers must judge the returned body themselves.
			if (statusCode != HttpStatus.SC_OK) {
				System.err.println("HttpGet Method failed: "
						+ httpGet.getStatusLine());
			}
			// Every cookie in the state is scanned; the last PHPSESSID seen overwrites the static
			// copy, and other cookies are only logged.
			Cookie[] cookies = httpClient.getState().getCookies();
			if (cookies != null) {
				for (Cookie cookie : cookies) {
					if (SESSION_ID_NAME.equals(cookie.getName())) {
						cookie_saved = cookie;
					}

					Log.i("Cookie", cookie.getName());
				}
			}

			responseData = httpGet.getResponseBodyAsString();
		} catch (Exception e) {
			// Rewrapped as a plain Exception, which NetRequest turns into its JSON error.
			throw new Exception(e);
		} finally {
			// Runs on success and on failure, so a failed body read still frees the connection.
			httpGet.releaseConnection();
		}
		return responseData;
	}

	/**
	 * 通过POST发送请求,UrlEncoded格式.
	 * 
	 * @param url
	 *            请求的url.
	 * @param queryString
	 *            请求参数串.
	 * @throws Exception
	 *             httpClient产生的异常.
	 */
	public String httpPost(String url, String queryString) throws Exception {
		return httpPost(url, queryString, 0);
	}

	public String httpPost(String url, String queryString, int timeout)
			throws Exception {
		String responseData;

		HttpClient httpClient = new HttpClient(new HttpClientParams(),
				new SimpleHttpConnectionManager(true));
		// Uses the same timeout, cookie and status handling as httpGet, but the query goes in the
		// body instead of the URL.
		HttpMethod httpPost = new PostMethod(url);
		httpPost.setRequestHeader("Content-Type",
				"application/x-www-form-urlencoded");
		if (timeout <= 0) {
			timeout = CONNECTION_TIMEOUT;
		}
		httpPost.getParams().setParameter(HttpMethodParams.SO_TIMEOUT, timeout);
		httpClient.getHttpConnectionManager().getParams().setSoTimeout(timeout);
		// 设置连接超时
		httpClient.getHttpConnectionManager().getParams()
				.setConnectionTimeout(timeout);
		if (cookie_saved != null) {
			httpClient.getState().addCookie(cookie_saved);
		}
		// A null or empty query sends a POST with no entity.
		if (queryString != null && !queryString.equals("")) {
			((EntityEnclosingMethod) httpPost)
					.setRequestEntity(new ByteArrayRequestEntity(queryString
							.getBytes()));
		}
		try {
			int statusCode = httpClient.executeMethod(httpPost);
			if (statusCode != HttpStatus.SC_OK) {
				System.err.println("HttpPost Method failed: "
						+ httpPost.getStatusLine());
			}
			Cookie[] cookies = httpClient.getState().getCookies();
			if (cookies != null) {
				for (Cookie cookie : cookies) {
					if (SESSION_ID_NAME.equals(cookie.getName())) {
						cookie_saved = cookie;
					}
					Log.i("Cookie", cookie.getName());
				}
			}

			responseData = httpPost.getResponseBodyAsString();
		} catch (Exception e) {
			throw new Exception(e);
		} finally {
			httpPost.releaseConnection();
		}
		return responseData;
	}

	/**
	 * 通过POST发送请求,Multipart格式.<br>
	 * 字符串参数用“key1=value1&key2=value2&...”的形式传递，文件以QParameter的值作为文件路径传入
	 * 
	 * 
	 * @param url
	 *            请求的url.
	 * @param queryString
	 *            请求参数串.
	 * @throws Exception
	 *             httpClient产生的异常.
	 */

	public String httpPostWithFile(String url, String queryString,
			List<QParameter> listFiles) throws Exception {
		return httpPostWithFile(url, queryString, listFiles, 0);
	}

	/**
	 * 传送文件到服务器并监听进度
	 * 
	 * @param url
	 * @param queryString
	 * @param listFiles
	 * @param timeout
	 * @param pHandler
	 * @return
	 * @throws Exception
	 */

	public String httpPostWithFile(String url, String queryString,
			List<QParameter> listFiles, int timeout,
			final OnHttpClientListener pHandler) throws Exception {
		String responseData;
		// The query string is also appended to the URL, so the server sees the parameters both in
		// the URI and in the multipart body.
		String sUri = url + '?' + queryString;

		HttpClient httpClient = new HttpClient(new HttpClientParams(),
				new SimpleHttpConnectionManager(true));
		HttpMethod httpPost = new PostMethod(sUri);
		try {

			// Splits queryString back into pairs; formParamDecode below undoes the URL encoding so
			// each StringPart carries the raw UTF-8 text.
			List<QParameter> listParams = QHttpUtil
					.getQueryParameters(queryString);
			// For example, 2 parameters and 1 file give 3 parts, with the string parts filled
			// first and the files after them.
			int sumparts = listParams.size()
					+ (listFiles != null ? listFiles.size() : 0);

			Part[] parts = new Part[sumparts];

			int li = 0;
			for (QParameter Params : listParams) {
				parts[li++] = new StringPart(Params.mName, QHttpUtil
						.formParamDecode(Params.mValue), "UTF-8");
			}

			// Each value is a local file path; the part name is mName and the sent filename is the
			// path's last segment.
			for (QParameter file : listFiles) {
				File f = new File(file.mValue);

				parts[li++] = new FilePart(file.mName, f.getName(), f,
						QHttpUtil.getContentType(f), "UTF-8");
			}
			CustomMultipartRequestEntity cMultipartRequestEntity = new CustomMultipartRequestEntity(
					parts, httpPost.getParams(),
					new CustomMultipartRequestEntity.ProgressListener() {

						// num is the number of bytes sent so far; with 512 of 1024 the percent is
						// (int)(0.5*99)=49, so it never reaches 100 here.
						@Override
						public void transferred(long num) {
							long transfered = num;
							long total = totalsiaze;
							float progress = (float) transfered / total;
							int percent = (int) ((float) transfered / total * MAX_FILE_UPLOAD_PERCENT);
							pHandler.pregress(percent);
						}
					});
			//获得上传的总大小
			totalsiaze = cMultipartRequestEntity.getContentLength();

			((EntityEnclosingMethod) httpPost)
					.setRequestEntity(cMultipartRequestEntity);

			// 设置连接超时
			if (timeout <= 0) {
				timeout = CONNECTION_TIMEOUT;
			}
			// Only the connection timeout is set on the multipart paths; no socket read timeout is
			// applied, unlike httpGet and httpPost.
			httpClient.getHttpConnectionManager().getParams()
					.setConnectionTimeout(timeout);

			if (cookie_saved != null) {
				httpClient.getState().addCookie(cookie_saved);
			}
			// 执行POST
			int statusCode = httpClient.executeMethod(httpPost);
			if (statusCode != HttpStatus.SC_OK) {
				System.err.println("HttpPost Method failed: "
						+ httpPost.getStatusLine());
			}
			// 记录服务器返回的cookie
			Cookie[] cookies = httpClient.getState().getCookies();
			if (cookies != null) {
				for (Cookie cookie : cookies) {
					if (SESSION_ID_NAME.equals(cookie.getName())) {
						cookie_saved = cookie;
					}

					Log.i("Cookie", cookie.getName());
				}
			}
			// 获取结果
			responseData = httpPost.getResponseBodyAsString();

		} catch (Exception e) {
			throw new Exception(e);
		} finally {
			httpPost.releaseConnection();
		}
		return responseData;

	}
	/**
	 * 进度的最大值
	 */
	public static final int MAX_FILE_UPLOAD_PERCENT = 99;

	/**
	 * Same request as the listener overload, but its progress listener does nothing and totalsiaze
	 * is not updated. There is no catch, so exceptions reach the caller unwrapped.
	 */
	public String httpPostWithFile(String url, String queryString,
			List<QParameter> listFiles, int timeout) throws Exception {
		String responseData;
		String sUri = url + '?' + queryString;

		HttpClient httpClient = new HttpClient(new HttpClientParams(),
				new SimpleHttpConnectionManager(true));
		HttpMethod httpPost = new PostMethod(sUri);
		try {
			List<QParameter> listParams = QHttpUtil
					.getQueryParameters(queryString);
			int sumparts = listParams.size()
					+ (listFiles != null ? listFiles.size() : 0);

			Part[] parts = new Part[sumparts];

			int li = 0;
			for (QParameter Params : listParams) {
				parts[li++] = new StringPart(Params.mName, QHttpUtil
						.formParamDecode(Params.mValue), "UTF-8");
			}

			for (QParameter file : listFiles) {
				File f = new File(file.mValue);

				parts[li++] = new FilePart(file.mName, f.getName(), f,
						QHttpUtil.getContentType(f), "UTF-8");

			}
			((EntityEnclosingMethod) httpPost)
					.setRequestEntity(new CustomMultipartRequestEntity(parts,
							httpPost.getParams(),
							new CustomMultipartRequestEntity.ProgressListener() {

								@Override
								public void transferred(long num) {

								}
							}

					));

			if (timeout <= 0) {
				timeout = CONNECTION_TIMEOUT;
			}
			// 设置连接超时
			httpClient.getHttpConnectionManager().getParams()
					.setConnectionTimeout(timeout);

			if (cookie_saved != null) {
				httpClient.getState().addCookie(cookie_saved);
			}
			// 执行POST
			int statusCode = httpClient.executeMethod(httpPost);
			if (statusCode != HttpStatus.SC_OK) {
				System.err.println("HttpPost Method failed: "
						+ httpPost.getStatusLine());
			}
			// 记录服务器返回的cookie
			Cookie[] cookies = httpClient.getState().getCookies();
			if (cookies != null) {
				for (Cookie cookie : cookies) {
					if (SESSION_ID_NAME.equals(cookie.getName())) {
						cookie_saved = cookie;
					}

					Log.i("Cookie", cookie.getName());
				}
			}
			// 获取结果
			responseData = httpPost.getResponseBodyAsString();

		} finally {
			// The connection is released even when executeMethod or reading the body throws.
			httpPost.releaseConnection();
		}
		return responseData;

	}
}
