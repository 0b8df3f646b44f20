package com.welteno.mocha;

/**
 * Corresponds to <code>NSURLResponse</code>.
 */
public class NSURLResponse extends NSObject {

	private final NSURL url;

	public NSURLResponse(NSURL url) {
		this.url = url;
	}

	public NSURL URL() {
		return url;
	}
}
