/*
 * Carries an error as a domain string, an integer code and an optional map of details, set once
 * through the init method that both factories call.
 */
package com.welteno.mocha;

import com.welteno.mocha.support.Globals;

import java.util.HashMap;

public class NSError {

	private String domain;

	private int code;

	/**
	 * Stored as given, not copied, so later changes to the caller's map show here; it may be null.
	 */
	private HashMap<String, Object> userInfo;

	public static NSError errorWithDomainCodeAndUserInfo(String domain, int code,
			HashMap<String, Object> userInfo) {
		NSError result = new NSError();
		return result.initWithDomainCodeAndUserInfo(domain, code, userInfo);
	}

	/**
	 * Wraps a Java exception under the exception key of the Java-exception domain, with code 0.
	 */
	public static NSError errorWithException(Exception e) {
		HashMap<String, Object> userInfo = new HashMap<String, Object>();
		userInfo.put(Globals.kNSErrorExceptionKey, e);
		return new NSError().initWithDomainCodeAndUserInfo(Globals.kNSErrorJavaExceptionDomain, 0, userInfo);
	}

	public NSError initWithDomainCodeAndUserInfo(String domain, int code,
			HashMap<String, Object> userInfo) {
		this.domain = domain;
		this.code = code;
		this.userInfo = userInfo;
		return this;
	}

	public String getDomain() {
		return domain;
	}

	public int getCode() {
		return code;
	}

	public HashMap<String, Object> getUserInfo() {
		return userInfo;
	}

	@Override
	public String toString() {
		return "NSError " + domain + "/" + code + ": " + userInfo;
	}

	public String description() {
		return toString();
	}

}
