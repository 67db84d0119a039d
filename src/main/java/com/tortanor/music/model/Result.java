package com.tortanor.music.model;

/** The server's answer to a posted request: whether it succeeded and its result code. */
public class Result {
	private boolean mSuccess = true;
	private int mResultCode = 200;

	public boolean isSuccess() {
		return mSuccess;
	}

	public void setSuccess(boolean success) {
		mSuccess = success;
	}

	public int getResultCode() {
		return mResultCode;
	}

	public void setResultCode(int resultCode) {
		mResultCode = resultCode;
	}
}
