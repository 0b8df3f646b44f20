package com.welteno.mocha;

import java.util.HashMap;
import java.util.Map;

/**
 * Corresponds to <code>NSURLRequest</code>: a GET with no body unless NSMutableURLRequest changes
 * it.
 */
public class NSURLRequest extends NSObject {

	public enum CachePolicy {
		UseProtocolCachePolicy, ReloadIgnoringLocalCacheData, ReloadIgnoringLocalAndRemoteCacheData,
		ReturnCacheDataElseLoad, ReturnCacheDataDontLoad
	}

	protected NSURL url;
	protected CachePolicy cachePolicy = CachePolicy.UseProtocolCachePolicy;
	/** Seconds; 0 or less means the default of 60. */
	protected float timeoutS = 60;
	protected String httpMethod = "GET";
	protected final Map<String, String> headerFields = new HashMap<String, String>();
	protected CharSequence body;

	public static NSURLRequest requestWithURL(NSURL url) {
		NSURLRequest request = new NSURLRequest();
		request.url = url;
		return request;
	}
}
