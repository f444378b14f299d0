/*
 * Turns a parameter list into a URL-encoded form string and hands it to QHttpClient for a blocking
 * call or to QAsyncHttpClient for a callback-driven one. GET is chosen by exact method name;
 * otherwise a non-empty file list selects a multipart POST and anything else a plain form POST.
 * The blocking paths turn any exception into a JSON error string instead of throwing. A blank url
 * returns null. Only the progress-listener overload copies the upload size into totalsiaze, which
 * is read back afterwards.
 */
package com.caldara.util.network;

import android.content.Context;
import android.util.Log;

import com.caldara.util.Common;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NetRequest {

	/**
	 * Written only by the listener overload's file branch; any other call leaves the previous
	 * value in place, and it starts at 0.
	 */
	private long totalsiaze;
	/**
	 * 获得上传文件的总大小
	 */
	public long getTotalsiaze()
	{
		return totalsiaze;
	}
	/**
	 * 同步网络请求
	 * 
	 * @param url
	 *            请求url
	 * @param httpMethod
	 *            请求方法 POST GET
	 * @param listParam
	 *            参数列表
	 * @param listFile
	 *            文件List，没有互传传null
	 * @return
	 */
	public String syncRequest(String url, String httpMethod,
			List<QParameter> listParam, List<QParameter> listFile) {
		// A timeout of 0 makes QHttpClient fall back to its 5000 ms default.
		return syncRequest(url, httpMethod, listParam, listFile, 0);
	}
	//多了一个进度条的接口
	public String syncRequest(String url, String httpMethod,
			List<QParameter> listParam, List<QParameter> listFile, int timeout,QHttpClient.OnHttpClientListener listener) {
		String retString = null;
		// Callers must handle null here as well as the JSON error string below.
		if (url == null || "".equals(url)) {
			Log.i("url", "error url:null");
			return retString;
		}
		try {
			StringBuffer sb = new StringBuffer();
			// The parameter list is iterated, so a null listParam fails inside the try and ends up
			// as the JSON error result.
			sb.append(formEncodeParameters(listParam));
			//打印GET参数
			String formString = sb.toString();
			
			String postUrl = url + "?" + formString;
			Log.i("url", postUrl);

			QHttpClient httpClient = new QHttpClient();
			// The comparison is case-sensitive, so "get" takes one of the POST branches.
			if ("GET".equals(httpMethod)) {
				retString = httpClient.httpGet(url, formString,timeout);
			} else if (null != listFile && listFile.size() != 0) {
				// 用于带文件的post请求
				retString = httpClient.httpPostWithFile(url, formString,
						listFile, timeout,listener);
				//获取上传的文件大小
				totalsiaze = httpClient.getTotalsiaze();
			} else {

				retString = httpClient.httpPost(url, formString, timeout);
			}
		} catch (Exception e) {
			// Timeouts, connection failures and encoding errors all become
			// {"code":"-2","msg":...}; a non-200 status is not an exception, so its body is
			// returned as is.
			JSONObject jobj = new JSONObject();
			try {
				jobj.put("code", "-2");
				jobj.put("msg", "连接服务器失败");
			} catch (JSONException e1) {
			}
			retString = jobj.toString();
			e.printStackTrace();
		}

		return retString;
	}

	/**
	 * Same flow as the listener overload, but with no progress reporting and without updating
	 * totalsiaze.
	 */
	public String syncRequest(String url, String httpMethod,
			List<QParameter> listParam, List<QParameter> listFile, int timeout) {
		String retString = null;
		if (url == null || "".equals(url)) {
			Log.i("url", "error url:null");
			return retString;
		}
		try {
			StringBuffer sb = new StringBuffer();
			sb.append(formEncodeParameters(listParam));
			//打印GET参数
			String formString = sb.toString();
			
			String postUrl = url + "?" + formString;
			Log.i("url", postUrl);

			QHttpClient httpClient = new QHttpClient();
			if ("GET".equals(httpMethod)) {
				retString = httpClient.httpGet(url, formString,timeout);
			} else if (null != listFile && listFile.size() != 0) {
				// 用于带文件的post请求
				retString = httpClient.httpPostWithFile(url, formString,
						listFile, timeout);
			} else {
				
				retString = httpClient.httpPost(url, formString, timeout);
			}
		} catch (Exception e) {
			JSONObject jobj = new JSONObject();
			try {
				jobj.put("code", "-2");
				jobj.put("msg", "连接服务器失败");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			retString = jobj.toString();
			e.printStackTrace();
		}

		return retString;
	}

	/**
	 * Only values are URL-encoded as UTF-8, names are not, e.g. q with value "a b&c" becomes
	 * "q=a+b%26c".
	 */
	private String formEncodeParameters(List<QParameter> parameters) {
		// 使用value编码
		List<QParameter> encodedParameters = new ArrayList<QParameter>();
		for (QParameter parmater : parameters) {
			// A null value is only warned about and is still passed on to encode.
			if (parmater.mValue == null) {
				Log.w("_____warning_____", parmater.mName + " value null");
			}
			encodedParameters.add(new QParameter(parmater.mName,
					encode(parmater.mValue)));
		}
		return normalizeRequestParameters(encodedParameters);
	}

	/**
	 * Returns null only when UTF-8 is reported unsupported, which every Java platform is required
	 * to support.
	 */
	private static String encode(String raw) {
		String encoded = null;
		try {
			encoded = URLEncoder.encode(raw, "UTF-8");
		} catch (UnsupportedEncodingException ignore) {
		}
		return encoded;
	}

	/**
	 * Joins name=value pairs with '&' between them and no trailing separator; an empty list yields
	 * "".
	 */
	private String normalizeRequestParameters(List<QParameter> parameters) {
		StringBuffer sb = new StringBuffer();
		int size = parameters.size();

		for (int i = 0; i < size; i++) {
			QParameter p = parameters.get(i);
			sb.append(p.mName).append("=").append(p.mValue);
			if (i < size - 1) {
				sb.append("&");
			}
		}
		return sb.toString();
	}

	/**
	 * Unlike the sync path there is no blank-url check; the boolean comes from QAsyncHttpClient,
	 * and any exception shows "数据异常" via Common.tip and returns false.
	 */
	public boolean asyncRequest(Context ctx, String url, String httpMethod,
			List<QParameter> listParam, List<QParameter> listFile,
			QAsyncHandler asyncHandler, Object cookie) {
		boolean reValue = false;
		try {
			StringBuffer sb = new StringBuffer();
			sb.append(formEncodeParameters(listParam));

			String formString = sb.toString();

			QAsyncHttpClient httpClient = new QAsyncHttpClient();
			if ("GET".equals(httpMethod)) {
				reValue = httpClient.httpGet(url, formString, asyncHandler,
						cookie);
			} else if (null != listFile && listFile.size() != 0) {
				// 用于带文件的post请求
				reValue = httpClient.httpPostWithFile(url, formString, listFile,
						asyncHandler, cookie);
			} else {

				reValue = httpClient.httpPost(url, formString, asyncHandler,
						cookie);
			}
		} catch (Exception e) {
			Common.tip(ctx, "数据异常", 0);
		}

		return reValue;

	}

}
