/*
 * Stand-in for xUtils 2's ResponseInfo: what a successful request gave.
 */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	public final T result;
	public final int statusCode;
	public final long contentLength;

	public ResponseInfo(T result, int statusCode, long contentLength) {
		this.result = result;
		this.statusCode = statusCode;
		this.contentLength = contentLength;
	}

	@Override
	public String toString() {
		return "ResponseInfo{statusCode=" + statusCode + ", contentLength=" + contentLength + ", result=" + result + "}";
	}
}
