/*
 * Carries either a service result or a WebServiceError, so callers can check the outcome without
 * catching exceptions.
 */
package com.dormerex.sdk.subscription.service;

public class ResultOrError<T> {
	
	private T mResult;
	private WebServiceError mError;
	
	protected ResultOrError(T result, WebServiceError error) {
		mResult = result;
		mError = error;
	}
	
	public ResultOrError(T result) {
		this(result, null);
	}
	
	public ResultOrError(WebServiceError error) {
		this(null, error);
	}
	
	public ResultOrError(Throwable cause) {
		// Wraps the Throwable as an error with code 0 and the cause's message. A null cause gives
		// a null message.
		this(null, new WebServiceError(0, cause != null ? cause.getMessage() : null, cause));
	}
	
	public final T getResult() {
		return mResult;
	}
	
	public final WebServiceError getError() {
		return mError;
	}
	
	public final boolean isSuccess() {
		// Requires a non-null result and no error. A null result with no error counts as neither
		// success nor error.
		return (mResult != null && mError == null);
	}
	
	public final boolean hasResult() {
		return (mResult != null);
	}
	
	public final boolean hasError() {
		return (mError != null);
	}
}
