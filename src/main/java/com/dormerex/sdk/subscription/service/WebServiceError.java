package com.dormerex.sdk.subscription.service;

/** A failed web service call: the HTTP status (0 when none came back), a message and its cause. */
public class WebServiceError {

	private final int mCode;
	private final String mMessage;
	private final Throwable mCause;

	public WebServiceError(int code, String message, Throwable cause) {
		mCode = code;
		mMessage = message;
		mCause = cause;
	}

	public int getCode() {
		return mCode;
	}

	public String getMessage() {
		return mMessage;
	}

	public Throwable getCause() {
		return mCause;
	}
}
