package com.welteno.mocha;

/**
 * Corresponds to <code>NSHTTPURLResponse</code>: the response with its HTTP status code.
 */
public class NSHTTPURLResponse extends NSURLResponse {

	private final int statusCode;

	public NSHTTPURLResponse(NSURL url, int statusCode) {
		super(url);
		this.statusCode = statusCode;
	}

	public int statusCode() {
		return statusCode;
	}
}
