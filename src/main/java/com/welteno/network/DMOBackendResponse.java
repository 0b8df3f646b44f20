/*
 * Builds one multipart/form-data POST from a parameter map and parses the XML property-list reply
 * into a map. The reply comes either from response(), which sends synchronously on first use and
 * caches the result, or from returnTargetAndAction and its variants. These start a DMOHTTPRequest,
 * cache the parsed reply when it arrives, and then call the chosen selector on the target through
 * an NSInvocation. On both paths the parsed map reaches the owning DMOBackendConnection, which
 * updates its login fields. A static counter under a shared lock tracks asynchronous fetches in
 * flight.
 */
package com.welteno.network;

import android.util.Log;

import com.welteno.analytics.DMOAnalyticsSysInfo;
import com.welteno.mocha.NSData;
import com.welteno.mocha.NSError;
import com.welteno.mocha.NSHTTPURLResponse;
import com.welteno.mocha.NSInvocation;
import com.welteno.mocha.NSMutableURLRequest;
import com.welteno.mocha.NSNotificationCenter;
import com.welteno.mocha.NSObject;
import com.welteno.mocha.NSPropertyListSerialization;
import com.welteno.mocha.NSURLConnection;
import com.welteno.mocha.NSURLRequest;
import com.welteno.mocha.NSURLResponse;
import com.welteno.mocha.support.Out;
import com.welteno.mocha.support.Selector;
import com.welteno.mocha.support.SelectorTarget;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class DMOBackendResponse extends NSObject {
	/**
	 * Posted with a null object.
	 */
	public static String kDMOBackendConnectionFailureNotification = "BackendConnectionFailureNotification";
	/**
	 * Lock guarding DMOBackendResponseCount.
	 */
	private static String DMOBackendMutex = "mutex";
	/**
	 * Incremented when an asynchronous fetch starts and decremented when it completes.
	 */
	private static int DMOBackendResponseCount = 0;
	/**
	 * Each part opens with "--" plus this boundary, and the body ends with "--", the boundary and
	 * "--".
	 */
	private static String multipartSeparator = "GOGO-87dae883c6039b244c0d341f45f8-SEP";
	HashMap <String, Object>_response;
	DMOBackendConnection connection;
	NSMutableURLRequest request;
	HashMap <String, Object> _params;
	private boolean isPending;
	/**
	 * When set, the completion callback is skipped, but the reply is still stored.
	 */
	boolean dontReturn;
	/**
	 * The asynchronous request in flight; cleared after completion.
	 */
	DMOHTTPRequest httpRequest;
	Object object;

	public boolean isPending() {
		return this.isPending;
	}

	public void setPending(boolean isPending) {
		this.isPending = isPending;
	}
	
	/**
	 * Builds the whole body now but sends nothing. The dictionary is kept by reference as _params.
	 * setValueForHTTPHeaderField takes the value first and the header name second. Parts follow
	 * HashMap iteration order, and a null value throws.
	 */
	public DMOBackendResponse initWithConnectionAndPOSTDictionary(DMOBackendConnection connection, HashMap<String, Object> dictionary)	{			
		this.connection = connection;
		_params = dictionary;
		request = new NSMutableURLRequest();

		request.setCachePolicy(NSURLRequest.CachePolicy.ReloadIgnoringLocalAndRemoteCacheData);
		request.setURL(this.connection.URL());

		request.setHTTPMethod("POST");   
		StringBuilder boundary = new StringBuilder();
		String contentTypeValue = "multipart/form-data; boundary=" + multipartSeparator;
		request.setValueForHTTPHeaderField(contentTypeValue, "Content-Type" );
		// Uses the "FD" scheme with the username and password from DMOAnalyticsSysInfo.
		String authString = "FD " + DMOAnalyticsSysInfo.getCellophaneUsername() + ":" + DMOAnalyticsSysInfo.getCellophanePassword();
		request.setValueForHTTPHeaderField(authString ,"Authorization");
		for (Map.Entry<String, Object> entry : dictionary.entrySet()) {
			Object value = entry.getValue();
			if (value instanceof ByteBuffer) {
				// The body's characters are its bytes (NSURLConnection sends it as ISO-8859-1), so
				// each byte becomes one character. A duplicate leaves the caller's position as it is.
				ByteBuffer buffer = ((ByteBuffer)value).duplicate();
				byte[] bytes = new byte[buffer.remaining()];
				buffer.get(bytes);
				String data = new String(bytes, StandardCharsets.ISO_8859_1);
				String s = String.format("--%s\r\n",multipartSeparator) + 
				String.format("Content-Disposition: form-data; name=\"%s\"; filename=\"uplodedPhoto\"\r\n",entry.getKey()) +
				"Content-Type: application/octet-stream\r\n\r\n";
				boundary.append(s).append(data).append("\r\n");
			} 	else if (value instanceof NSData) {
				String s = String.format("--%s\r\n",multipartSeparator) + 
				String.format("Content-Disposition: form-data; name=\"%s\"; filename=\"uplodedPhoto\"\r\n",entry.getKey()) +
				"Content-Type: application/octet-stream\r\n\r\n";
				String o =  new String(((NSData) value).bytes(), StandardCharsets.ISO_8859_1);
				boundary.append(s).append(o).append("\r\n");
			}
			else if (value == null) {
				throw new IllegalStateException(entry.getKey() + " has a null value - " + dictionary.toString());
			}	
			else { // for regular text key value pairs
				// Text is encoded as UTF-8 and read back as ISO-8859-1, so each byte stays one
				// character. For example, "é" becomes two characters and goes out as the same two
				// bytes.
				String s = String.format("--%s\r\n",multipartSeparator) + 
				String.format("Content-Disposition: form-data; name=\"%s\"\r\n\r\n",entry.getKey()) +
				new String(value.toString().getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1) + "\r\n";
				boundary.append(s);
			}
		}
		StringBuilder multipartData = boundary.append("--").append(multipartSeparator).append("--\r\n");
		request.setHTTPBody(multipartData);
		
		// Clears the cache so the first response() call performs the fetch.
		_response = null;
		return this;
	}
	

	
	public DMOBackendConnection connection() {
		return connection;
	}
	
	public Object object() {
		return object;
	}
	
	public void setObject(Object obj) {
		object = obj;
	}
	
	public HashMap <String, Object> _params() {
			return _params;
	}
	
	public void set_params(HashMap <String, Object> dict)	{
		_params = dict;
	}

	
	/**
	 * Status code 1 in the reply's status dictionary, which is not the HTTP status.
	 */
	public boolean ok() {
		return this.statusCode() == 1;
	}
	
	/**
	 * Returns -1 when there is no reply, no status dictionary or no code. Calling this triggers a
	 * blocking fetch if nothing is cached yet.
	 */
	public int statusCode() {
		Integer invalid = -1;
		HashMap <String, Object> response = this.response();
		if (response == null)
			return invalid;

		HashMap <String, Object> status = (HashMap <String, Object>)response.get("status");
		if (status != null) {
			Integer code =(Integer)status.get("code");
			if (code != null) {
				return code ;
			}

		}
		return invalid;
	}
	
	public String statusText() {
		HashMap <String, Object> response = this.response();
		if (response == null)
			return null;
		HashMap <String, Object> status = (HashMap <String, Object>)response.get("status");
		if (status != null)
			return (String) status.get("reason");
		else 
			return null;
	}
	
	
	/**
	 * An empty string, or no response at all, is returned as null, so callers check only for null.
	 */
	public Object content() {
		HashMap <String, Object> response = this.response();
		if (response == null)
			return null;
		Object obj = response.get("content");
		if ((obj != null) && (obj instanceof String) && (((String) obj).length() == 0)){
			obj = null;}
		return obj;
	}
	
	/**
	 * The first call blocks on the network. Later calls reuse the cache unless the fetch returned
	 * null, which happens only when no HTTP response arrived, and then the next call tries again.
	 * Every call reapplies the login fields to the connection.
	 */
	public HashMap <String, Object> response() {
		if (_response == null)
			_response = _fetchResponseForRequest(request);
		if (_response != null)
			connection._processStandardResponseFields(_response);
			return (_response instanceof HashMap <?, ?>) ? _response :  null;
	}

	
	/**
	 * Fetches asynchronously with the no-op _ignoreReturn as the callback.
	 */
	public void ignoreReturn() {
		this.returnTargetAndAction(this, new Selector("_ignoreReturn"));
	}
	
	public void returnTargetAndAction(Object target,  Selector action) {
		this.returnTargetActionAndUserData(target, action, null);
	}
	
	/**
	 * The method signature is looked up on the target. _asyncResponseDone fills argument 2 with
	 * this response and argument 3 with userData when the signature has room.
	 */
	public void returnTargetActionAndUserData(Object target, Selector action, HashMap <String, Object> userData) {
		NSInvocation invo = NSInvocation.invocationWithMethodSignature(NSObject.methodSignatureForSelector(target, action));
		invo.setTarget(target);
		invo.setSelector(action);
        HashMap <String, Object> info = new HashMap <String, Object>();
		info.put( "return", invo);
		info.put("request", request);
		if (userData != null)
			info.put("userData", userData);
		_asyncFetchResponse(info);
	}

	/**
	 * An asynchronous fetch must be in flight, so that httpRequest is set.
	 */
	private void cancel() {
		httpRequest.cancelRequest();
		dontReturn = true;
	}
	

	
	private void clearReturnTarget() {
		dontReturn = true;
	}
	
	
	/**
	 * Returns null only when no HTTP response arrived. For a status other than 200 or 204, an
	 * error, or null data, the failure notification is posted but parsing still goes ahead. A null
	 * parse result becomes an empty map, which response() caches, so that case is not retried.
	 */
	private  HashMap <String, Object> _fetchResponseForRequest(NSURLRequest request) {
		Out<NSURLResponse> response = new Out<NSURLResponse>();
		Out<NSError> error = new Out<NSError>();
		NSData data = NSURLConnection.sendSynchronousRequestReturningResponseAndError(request, response, error);
		NSHTTPURLResponse httpResponse = (NSHTTPURLResponse)response.getValue();

		if (httpResponse == null) {
			 NSNotificationCenter.defaultCenter().postNotificationNameAndObject(kDMOBackendConnectionFailureNotification, null);
			return null;
		}
		int httpResponseCode = httpResponse.statusCode();
		
		if ((  httpResponseCode != 200 &&   httpResponseCode !=  204) 
			|| (error.hasValue() && error.getValue() != null) ||  data == null)
		{
			NSNotificationCenter.defaultCenter().postNotificationNameAndObject(kDMOBackendConnectionFailureNotification, null);

		}
		
		Object ret =  NSPropertyListSerialization.propertyListWithDataOptionsFormatAndError(data, 
				NSPropertyListSerialization.NSPropertyListReadOptions.Default,
				NSPropertyListSerialization.NSPropertyListFormat.XMLFormat_v1_0, 
				null);
		return (ret != null) ? (HashMap <String, Object>) ret :  new HashMap <String, Object> ();
	}
					

	
	/**
	 * The same selector handles both done and error, and the info map rides on the request's
	 * object slot to carry the invocation and userData.
	 */
	private void _asyncFetchResponse(HashMap <String, Object> info) {
		synchronized (DMOBackendMutex) {
			DMOBackendResponseCount++;
		}
		NSURLRequest req = (NSURLRequest) info.get("request");
		httpRequest =  DMOHTTPRequest.dataWithRequest(req);
		httpRequest.setTargetDoneActionAndErrorAction(this, new Selector("_httpRequestDone"), new Selector("_httpRequestDone"));
		httpRequest.setObject(info);
		httpRequest.startRequest();
	}
	
	private void _asyncResponseDone(HashMap <String, Object> responseInfo) {
		synchronized (DMOBackendMutex) {
			DMOBackendResponseCount--;
		}

		// Storing the reply before calling response() means no second fetch is made; the call only
		// applies the login fields.
		_response = (HashMap <String, Object>) responseInfo.get("response");
		this.response();
		if (!dontReturn) {
			NSInvocation invocation = (NSInvocation) responseInfo.get("return");
			// For example, a selector with 3 arguments gets only this response, and one with 4
			// also gets userData when userData is present.
			if (invocation.methodSignature().numberOfArguments() > 2)
				invocation.setArgumentAtIndex(this, 2);
			if (responseInfo.get("userData") != null)
				if (invocation.methodSignature().numberOfArguments() > 3)
					invocation.setArgumentAtIndex( (HashMap <String, Object>)responseInfo.get("userData"), 3);
			invocation.invokeWithError(null);
		}
	}
	
	
	/**
	 * Parse errors are logged and the reply falls back to an empty map, so the callback always
	 * runs unless dontReturn is set.
	 */
	@SelectorTarget
	public void _httpRequestDone( DMOHTTPRequest DMOHTTPRequest) {
		Out<NSError> error = new Out<NSError>();
		Object ret =  NSPropertyListSerialization.propertyListWithDataOptionsFormatAndError(
				httpRequest.data(), 
				NSPropertyListSerialization.NSPropertyListReadOptions.Default,
				NSPropertyListSerialization.NSPropertyListFormat.XMLFormat_v1_0, 
				error);
		if (error.hasValue())
			Log.e(getLogPrefix(), "NSPropertyListSerialization error: " + error.getValue());
		HashMap <String, Object> response = (ret != null) ? (HashMap <String, Object>) ret : new HashMap <String, Object>();
		HashMap <String, Object> info = (HashMap <String, Object>)  httpRequest.object();
		HashMap <String, Object> userData = (HashMap <String, Object>) info.get("userData");
		HashMap <String, Object> responseInfo= new HashMap <String, Object>();
		responseInfo.put("response", response);
		responseInfo.put("return", (NSInvocation) info.get("return"));
		if (userData != null)
			responseInfo.put("userData", userData);
		_asyncResponseDone(responseInfo);
		httpRequest = null;
	}
	
	
	/**
	 * No-op target used by ignoreReturn.
	 */
	@SelectorTarget
	public void _ignoreReturn(Object arg1) {

	}
}
