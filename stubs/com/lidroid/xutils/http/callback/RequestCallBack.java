/*
 * Stand-in for the xUtils HTTP library's callback type
 * (com.lidroid.xutils.http.callback.RequestCallBack): only the two results the app overrides.
 * The request itself goes through the app's own network code (util/network), which calls back
 * here.
 */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * Unlike xUtils, there are no onStart, onLoading or onCancelled hooks.
 */
public abstract class RequestCallBack<T> {

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}
