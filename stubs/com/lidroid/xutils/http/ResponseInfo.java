/*
 * Stand-in for the xUtils HTTP library's response holder (com.lidroid.xutils.http.ResponseInfo):
 * the response body the app's own network code received.
 */
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {

	public final T result;

	/**
	 * Holds only the body, unlike xUtils, whose response also carries status and headers.
	 */
	public ResponseInfo(T result) {
		this.result = result;
	}
}
