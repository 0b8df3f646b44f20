package com.welteno.mocha;

/**
 * Corresponds to <code>NSHTTPURLResponse</code>: the response with its HTTP status code.
 */
public class NSHTTPURLResponse extends NSURLResponse {

	private final int statusCode;

	public NSHTTPURLResponse(int statusCode) {
		this.statusCode = statusCode;
	}

	public int statusCode() {
		return statusCode;
	}
}
