/*
 * Stand-in for the xUtils HTTP library's failure type (com.lidroid.xutils.exception.HttpException):
 * a request that the app's own network code could not complete.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * xUtils' HttpException also has other constructors and an exception code.
	 */
	public HttpException(String detailMessage) {
		super(detailMessage);
	}
}
