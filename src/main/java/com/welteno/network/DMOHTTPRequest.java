package com.welteno.network;

import com.welteno.mocha.NSData;
import com.welteno.mocha.NSError;
import com.welteno.mocha.NSObject;
import com.welteno.mocha.NSURLConnection;
import com.welteno.mocha.NSURLRequest;
import com.welteno.mocha.NSURLResponse;
import com.welteno.mocha.support.Out;
import com.welteno.mocha.support.Selector;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One asynchronous HTTP request. startRequest sends it on a background thread; when the reply is
 * read the done selector, or the error selector when no reply came back, is called on that thread
 * with this request. A cancelled request calls neither.
 */
public class DMOHTTPRequest extends NSObject {

	private static final ExecutorService requestThreads = Executors.newCachedThreadPool();

	private final NSURLRequest request;
	private Object target;
	private Selector doneAction;
	private Selector errorAction;
	private Object object;
	private volatile boolean cancelled;
	private NSData data;

	private DMOHTTPRequest(NSURLRequest request) {
		this.request = request;
	}

	public static DMOHTTPRequest dataWithRequest(NSURLRequest request) {
		return new DMOHTTPRequest(request);
	}

	public void setTargetDoneActionAndErrorAction(Object target, Selector doneAction, Selector errorAction) {
		this.target = target;
		this.doneAction = doneAction;
		this.errorAction = errorAction;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public Object object() {
		return object;
	}

	/** The reply's body, or null until it is read or when none came back. */
	public NSData data() {
		return data;
	}

	public void startRequest() {
		requestThreads.execute(new Runnable() {
			@Override
			public void run() {
				Out<NSURLResponse> response = new Out<NSURLResponse>();
				Out<NSError> error = new Out<NSError>();
				data = NSURLConnection.sendSynchronousRequestReturningResponseAndError(request, response, error);
				if (!cancelled) {
					Selector action = error.hasValue() ? errorAction : doneAction;
					action.invokeWithError(null, target, DMOHTTPRequest.this);
				}
			}
		});
	}

	public void cancelRequest() {
		cancelled = true;
	}
}
