/*
 * Stand-in for xUtils 2's HttpException: a request that failed, with its HTTP status (0 when no
 * reply came).
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	private final int mExceptionCode;

	public HttpException(int exceptionCode, String message) {
		super(message);
		mExceptionCode = exceptionCode;
	}

	public int getExceptionCode() {
		return mExceptionCode;
	}
}
