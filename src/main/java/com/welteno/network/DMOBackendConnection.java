/*
 * Holds the client state for a signed HTTP POST API: the endpoint URL, app key and secret, session
 * hash, and any login details the server reports back. Remote calls go through
 * _callRemoteMethodWithParameters or the Analytics methods. These add fixed fields, sign the
 * sorted parameters with HMAC-SHA1 keyed by the app secret, and pass the map to
 * DMOBackendResponse, which builds the multipart request. Parsed replies come back through
 * _processStandardResponseFields, which updates the login fields. One shared instance is installed
 * once with setSharedBackendConnection, and initWithURLKeyAndSecret must run before any call,
 * because the request builder throws on null values such as an unset session hash.
 */
package com.welteno.network;

import android.util.Log;

import com.welteno.analytics.DMOAnalytics;
import com.welteno.mocha.NSData;
import com.welteno.mocha.NSObject;
import com.welteno.mocha.NSURL;
import com.welteno.mocha.Utilities;
import com.welteno.mocha.support.Selector;
import com.welteno.mocha.support.UIDevice;

import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class DMOBackendConnection extends NSObject {
	
	/**
	 * Also part of the main signature's base string, so a signature only matches a request sent to
	 * this same URL.
	 */
	private NSURL apiURL;
	/**
	 * System details from DMOAnalytics, read once at init; the session hash and bundle id are
	 * taken from it.
	 */
	private Map<String, Object> sysInfo;
	private String appKey;
	private String appSecret;
	private String authenticatedUsername;
	private String authenticatedEmailAddress;
	private String authenticatedID;
	private String authenticatedAvatar;
	private String tokenInfo;
	/**
	 * Sent as client_id only when non-empty.
	 */
	private String clientIdentifier;
	/**
	 * Sent as session_hash with every call made through _callRemoteMethodWithParameters.
	 */
	private String sessionID;
	private String bundleId;

	
	public String appKey() {
		return appKey;
	}
	
	public void setAppKey(String key) {
		appKey = key;
	}
	
	public String appSecret() {
		return appSecret;
	}
	
	public void setAppSecret(String secret) {
		appSecret = secret;
	}
	
	public  String authenticatedUsername() {
		return authenticatedUsername;
	}
	
	public void setAuthenticatedUsername(String name) {
		authenticatedUsername = name;
	}
	
	public String authenticatedEmailAddress() {
		return authenticatedEmailAddress;
	}
	
	public void setAuthenticatedEmailAddress(String address) {
		authenticatedEmailAddress = address;
	}
	
	public String authenticatedID() {
		return authenticatedID;
	}
	
	public void setAuthenticatedID(String ID) {
		authenticatedID = ID;
	}
	
	public String clientIdentifier() {
		return clientIdentifier;
	}
	
	public void setClientIdentifier(String identifier) {
		clientIdentifier = identifier;
	}
	
	public String sessionID() {
		return sessionID;
	}
	
	public void setSessionID(String ID) {
		sessionID = ID;
	}
	
	/**
	 * There is no lazy creation: this throws until setSharedBackendConnection has run.
	 */
	public static DMOBackendConnection sharedBackendConnection() {
		if (gSharedBackend == null)
			throw new IllegalStateException("DMOBackendConnection not initialized.");
		return gSharedBackend;
	}
	
	
	/**
	 * Can be set only once; a second call throws, so the shared instance cannot be swapped.
	 */
	public static void setSharedBackendConnection(DMOBackendConnection aBackendConnection) {
		if (gSharedBackend != null)
			throw new IllegalStateException("DMOBackendConnection already initialized.");
		gSharedBackend = aBackendConnection;
	}
	
	/**
	 * Returns this so it can be chained after the constructor. It clears the username and ID but
	 * leaves the email and avatar as they were.
	 */
	public DMOBackendConnection initWithURLKeyAndSecret(NSURL url, String key, String secret) {
		
		apiURL = url;
		appKey = key;
		appSecret = secret;
		authenticatedUsername = null;
		authenticatedID = null;
		// call DMOAnalytics to get info about the system, hardware, etc.
		sysInfo = DMOAnalytics.getSysInfo();
		// This is null if the system info lacks the key, and every later call would then fail
		// while its request is built.
		sessionID = (String) sysInfo.get("session_hash");
		bundleId = (String) sysInfo.get("bundle_id");
		return this;
		
	}
	
	private static DMOBackendConnection gSharedBackend = null;
	/**
	 * Inner instance bound to this connection, so its calls read this object's appKey, appSecret
	 * and clientIdentifier.
	 */
	private final Analytics analytics = new Analytics();
	
	/**
	 * Builds the base string method&encodedURL&encodedPairs from the keys sorted with
	 * String.compareTo. For example, {b:"x y", a:1} gives the pairs a=1 and b=x%2By, since spaces
	 * become '+' before encoding. Those join to a=1&b=x%2By, and the whole string is encoded again
	 * as a%3D1%26b%3Dx%252By.
	 */
	private String _signatureFromArgumentsAndHttpMethod(HashMap <String, Object> arguments, String httpMethod) {		
		String [] tpairs = new String[arguments.size()];
		String [] targuments = Utilities.sortedArrayUsingSelector(arguments.keySet(), new Selector("compareTo"));
		for (int i = 0; i < targuments.length; i++) {
			String key = targuments[i];
			Object value = arguments.get(key);
			// NSData values get no signed pair.
			if (!(value instanceof NSData))
				tpairs[i] = key + "=" + URLEncoder.encode(value.toString().replace(" ", "+").toString());
		}
		String baseString = Utilities.stringWithFormat( "%@&%@&%@", httpMethod, URLEncoder.encode(apiURL.toString()), URLEncoder.encode(Utilities.concatString(tpairs, "&")));
		// The HMAC key is the app secret followed by '&'.
		NSData ret =  NSData.dataWithBytesNoCopy(CCHmac(
				Utilities.dataUsingEncoding(
						Utilities.stringWithFormat("%@&", appSecret), 0)
						, Utilities.dataUsingEncoding(baseString, 0)));
		// The Base64 digest is URL-encoded, and that form is what goes into api_sig.
		return URLEncoder.encode(ret.base64Encoding());
	}
	
	
	// HMAC-SHA1 of message keyed with keyData
	private static byte[] CCHmac(NSData keyData, NSData message) {
		// Checked exceptions are wrapped as IllegalStateException, so callers need no try block;
		// every Java platform must support HmacSHA1.
		byte [] byteKey = new byte [keyData.length()];
		keyData.getBytesLength(byteKey, byteKey.length);
		SecretKeySpec key = new SecretKeySpec(byteKey, "HmacSHA1");
		Mac mac;
		try {
			mac = Mac.getInstance("HmacSHA1");
			mac.init(key);
			byte[] byteDigest = new byte[message.length()];
			message.getBytesLength(byteDigest, byteDigest.length);
			return mac.doFinal(byteDigest);
		} catch (InvalidKeyException e) {
			throw new IllegalStateException("Invalid key", e);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException("Unsupported encryption algorithm", e);
		}
	}
	
	/**
	 * Copies the caller's map, so that map is left unchanged. Fixed fields overwrite caller keys
	 * of the same name. Nothing is sent here: DMOBackendResponse sends the request when response()
	 * is read or when a return target is set.
	 */
	public DMOBackendResponse _callRemoteMethodWithParameters(String method, HashMap<String, Object> parameters) {	
		HashMap <String, Object> params = parameters != null ? new HashMap<String, Object> (parameters) : new HashMap<String, Object>();
		params.put("method", method);
		params.put("format", "plist");
		params.put("api_key", appKey);
		params.put("session_hash", sessionID);
		params.put("timestamp", getUnixTimestamp());	
		// Adding client_id only when present keeps an absent value out of both the body and the
		// signature.
		if (clientIdentifier != null &&  clientIdentifier.length() > 0)
			params.put("client_id", clientIdentifier);
		// Must stay the last field added, so the signature covers every other field but not
		// itself.
		params.put("api_sig", _signatureFromArgumentsAndHttpMethod(params, "POST"));
		return new DMOBackendResponse().initWithConnectionAndPOSTDictionary(this, params);
	}
	
	/**
	 * Only non-empty values overwrite, so a reply without these fields keeps the current login.
	 * Non-String values would throw ClassCastException.
	 */
	void _processStandardResponseFields(HashMap <String, Object> response) {
		String string = (String) response.get("authenticated");
		if (string!= null && string.length() > 0)
			authenticatedUsername = string;
		
		string = (String) response.get("authenticated_id");
		if (string!= null && string.length() > 0)
			authenticatedID = string;
		
		string = (String) response.get("authenticated_email");
		if (string != null && string.length() > 0)
			authenticatedEmailAddress = string;
		
		string = (String) response.get("authenticated_avatar");
		if (string != null && string.length() > 0)
			authenticatedAvatar = string;
	}
	
	/**
	 * Returns null when no avatar has been reported.
	 */
	public NSURL authenticatedAvatarURL () {
		NSURL ret = null;
		if (authenticatedAvatar != null && authenticatedAvatar.length() > 0)
			ret = NSURL.URLWithString(authenticatedAvatar);
		return ret;
	}
	
	public NSURL URL() {
		return apiURL;
	}
	
	
	/**
	 * Decided by the username alone; the ID is not checked.
	 */
	public boolean authenticated() {
		if (authenticatedUsername != null && authenticatedUsername.length() > 0)
			return true;
		else
			return false;
	}
	
	
	/**
	 * The login fields change only when the returned response is read, through
	 * _processStandardResponseFields.
	 */
	private DMOBackendResponse loginUsernameAndPassword(String username, String password) {
		HashMap<String, Object> parameters = new  HashMap<String, Object>();
		parameters.put("username", username);
		parameters.put("password", password);
		return _callRemoteMethodWithParameters("tapulous.auth.login", parameters);
	}
	
	
	
	/**
	 * Clears the username and ID before the call, so authenticated() is false even if the call
	 * fails. Email and avatar stay set.
	 */
	private DMOBackendResponse logout() {
		authenticatedUsername = null;
		authenticatedID = null;
		return _callRemoteMethodWithParameters("tapulous.auth.logout", null);
	}
	
	
	/**
	 * A null avatar would make the request builder throw, so a missing avatar is sent as an empty
	 * string.
	 */
	private DMOBackendResponse createUsernamePasswordEmailAndAvatar(String username, String password,
			String email, String avatar) {	
		if (avatar == null || avatar.length() <= 0)
			avatar = "";
		HashMap<String, Object> params = new HashMap<String, Object>();		
		params.put("username", username);
		params.put("password", password);
		params.put("email", email);
		params.put("avatar", avatar);
		return _callRemoteMethodWithParameters("tapulous.auth.create", params);
	}

	/**
	 * Always asks for page 0 with 20 items per page; the integer fields are sent through toString.
	 */
	private DMOBackendResponse getCommentsForAppEntityIdAndType(String apstring, String entity_id, int type) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("app", apstring);
		params.put("type", type);
		params.put("entity_id", entity_id);
		params.put("page", 0);
		params.put("per_page", 20);
		return _callRemoteMethodWithParameters("tapulous_comments_get", params);
	}
	
	
	private DMOBackendResponse addCommentToEntityIdForAppAndType( String comment, String entity_id, String apstring, int type) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("comment", comment);
		params.put("app", apstring);
		params.put("entity_id", entity_id);
		params.put("type", type);
		return _callRemoteMethodWithParameters("tapulous_comments_add", params);
	}
	
	// helper
	
	protected static String getUnixTimestamp() {
		// Seconds since the epoch, truncated by integer division; for example, 12345678 ms gives
		// "12345".
		long unixTime = (new Date().getTime()) / 1000;
		return Long.toString(unixTime);
	}
	
	public Analytics analytics() {
		return analytics;
	}
	
	// Analytics
	
	public class Analytics {
		/**
		 * Reads the system info fresh on each call, then writes onlineflag, timestamp and api_key
		 * after it, so those three win over keys of the same name. onlineflag is the ordinal of
		 * the connection status enum, so reordering that enum changes the value sent.
		 */
		private HashMap<String, Object> coreTrackingInfo() {
			UIDevice dev = UIDevice.currentDevice;
			String onlineFlag = Integer.toString((dev.internetConnectionStatus().ordinal()));
			HashMap<String, Object> dict= new HashMap<String,Object>();
			Map<String, Object> infoDict = DMOAnalytics.getSysInfo();
			dict.putAll(infoDict);
			dict.put("onlineflag", onlineFlag); 
			dict.put("timestamp", DMOBackendConnection.getUnixTimestamp());
			dict.put("api_key", appKey);
			return dict;
		}
		
		/**
		 * Pairs are built as in the main signature, but null values sign as empty strings. The
		 * base string is only the encoded pairs, with no method or URL. The key is the same secret
		 * followed by '&'.
		 */
		private String _analyticsSignatureFromArgumentsAndHttpMethod(HashMap <String, Object> arguments, String httpMethod) {		
			String [] tpairs = new String[arguments.size()];
			String [] targuments = Utilities.sortedArrayUsingSelector(arguments.keySet(), new Selector("compareTo"));
			for (int i = 0; i < tpairs.length; i++) {
				String key =targuments[i];
				Object value = arguments.get(key);
				if (!(value instanceof NSData))
					tpairs[i] = key + "=" + URLEncoder.encode((value!= null ? value.toString().replace(" ", "+") : "").toString());
			}
			
			String encodedPairs =  URLEncoder.encode (Utilities.concatString(tpairs, "&"));
			String baseString = encodedPairs.replaceFirst("%@", encodedPairs);
			Log.d("DMOBackendConnection", "rawHash: " + baseString);
			NSData ret =  NSData.dataWithBytesNoCopy(CCHmac(
					Utilities.dataUsingEncoding(
							Utilities.stringWithFormat("%@&", appSecret), 0)
							, Utilities.dataUsingEncoding(baseString, 0)));
			return URLEncoder.encode(ret.base64Encoding());
		}
		
		/**
		 * Adds only the core tracking fields, method and optional data, with no client_id.
		 */
		public DMOBackendResponse callAnalyticsRemoteMethodWithContext(String method, String data){
			HashMap<String, Object> parameters = coreTrackingInfo();
			parameters.put("method", method);
			if (data != null)
				parameters.put("data", data);
			parameters.put("api_sig", _analyticsSignatureFromArgumentsAndHttpMethod(parameters, "POST"));
			return new DMOBackendResponse().initWithConnectionAndPOSTDictionary(DMOBackendConnection.this, parameters);
		}
		
		
		/**
		 * The caller's map must not be null. Core tracking fields overwrite caller keys of the
		 * same name, and method and client_id are written after them.
		 */
		public DMOBackendResponse callInitialAnalyticsRemoteMethodWithParameters(String method, HashMap<String, Object> parameters){
			HashMap<String, Object> params = new HashMap<String, Object>(parameters);		
			params.putAll(coreTrackingInfo());
			params.put("method", method);
			if (clientIdentifier != null && clientIdentifier.length() > 0)
				params.put("client_id", clientIdentifier);
			params.put("api_sig", _analyticsSignatureFromArgumentsAndHttpMethod(params, "POST"));
			return new DMOBackendResponse().initWithConnectionAndPOSTDictionary(DMOBackendConnection.this, params);
		}
		
		/**
		 * Precedence from lowest to highest: the data map or string, then trackingInfo (or the core
		 * tracking info when trackingInfo is null), then method.
		 */
		public DMOBackendResponse callAnalyticsRemoteMethod(String method, HashMap<String, Object> trackingInfo, Object data){
			HashMap<String, Object> params = new HashMap<String, Object>();
			if (data instanceof HashMap)
					params.putAll((Map<? extends String, ? extends Object>) data);
			else if (data instanceof String) {
				params.put("data", (String) data);
			}
			if (trackingInfo != null)
				params.putAll(trackingInfo);
			else
				params.putAll(coreTrackingInfo());
			params.put("method", method);
			// An api_sig already supplied through data or trackingInfo is sent unchanged.
			if (!params.containsKey("api_sig"))
				params.put("api_sig", _analyticsSignatureFromArgumentsAndHttpMethod(params,"POST"));
			return new DMOBackendResponse().initWithConnectionAndPOSTDictionary(DMOBackendConnection.this, params);
		}
	}
}
