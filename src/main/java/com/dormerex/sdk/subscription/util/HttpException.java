package com.dormerex.sdk.subscription.util;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;

/**
 * Unchecked exception that keeps the HTTP request and response involved in a failure, so a handler
 * can read them back through the getters. The three shorter constructors delegate to the
 * four-argument one and pass null for any message or cause they omit.
 */
public class HttpException extends RuntimeException {

	private static final long serialVersionUID = 981388953881055512L;
	
	private final HttpRequest mRequest;
	private final HttpResponse mResponse;
	
	public HttpException(HttpRequest request, HttpResponse response) {
		this(request, response, null, null);
	}
	
	public HttpException(HttpRequest request, HttpResponse response, String message, Throwable cause) {
		super(message, cause);
		mRequest = request;
		mResponse = response;
	}
	
	public HttpException(HttpRequest request, HttpResponse response, String message) {
		this(request, response, message, null);
	}
	
	public HttpException(HttpRequest request, HttpResponse response, Throwable cause) {
		this(request, response, null, cause);
	}
	
	public HttpRequest getRequest() {
		return mRequest;
	}
	
	public HttpResponse getResponse() {
		return mResponse;
	}
}
