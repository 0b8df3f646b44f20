/*
 * Holds one request rebuilt from a backlog file, with its method name, tracking fields and data,
 * filled by getInMemBacklogRequests through the setters.
 */
package com.welteno.mocha.support;

import java.util.HashMap;

public class BacklogRequest {
	
	private String methodName;
	private HashMap<String, Object> trackingInfo;
	/**
	 * Set from the stored data string, or null when the entry had none.
	 */
	private Object data;
	
	public String getMethodName() { return methodName; }
	public void   setMethodName(String val) { methodName = val; }

	public HashMap<String, Object> getTrackingInfo() { return trackingInfo; }
	public void   setTrackingInfo(HashMap<String, Object> val) { trackingInfo = val; }

	public Object getData() { return data; }
	public void   setData(Object val) { data = val; }

}
