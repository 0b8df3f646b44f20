/*
 * Adds setters that change a request's URL, cache policy, timeout, method, headers and body in
 * place after creation.
 */
package com.welteno.mocha;

public class NSMutableURLRequest extends NSURLRequest {

	public void setURL(NSURL url) {
		this.url = url;
	}

	public void setCachePolicy(CachePolicy cachePolicy) {
		this.cachePolicy = cachePolicy;
	}

	public void setTimeoutInterval(float timeoutInterval) {
		timeoutS = timeoutInterval;
	}

	public void setHTTPMethod(String method) {
		httpMethod = method;
	}

	/**
	 * Corresponds to <code>setValue:forHTTPHeaderField:</code>.
	 */
	public void setValueForHTTPHeaderField(String value, String header) {
		// The value comes first and the header name second; the name is the key later used by
		// getHeaderValue.
		headerFields.put(header, value);
	}

	/**
	 * Return the value for a given HTTP header field.
	 */
	public String getHeaderValue(String key){
		return headerFields.get(key);
	}

	public void setHTTPBody(CharSequence httpBody) {
		body = httpBody;
	}

}
