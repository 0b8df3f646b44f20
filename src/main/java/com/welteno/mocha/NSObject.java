package com.welteno.mocha;

import android.os.Handler;
import android.os.Looper;

import com.welteno.mocha.support.Selector;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

/**
 * NSObject is similar to the Object class in the Java API; it mirrors parts of the Objective-C NSObject API so that ported code can use the same names on multiple platforms.
 */
public class NSObject {
	
	protected String logPrefix = "";

	/**
	 * The prefix to use for NSLogs (debugging output) of the object.
	 */
	public String getLogPrefix() {
		return logPrefix;
	}
	
	/**
	 * @see getLogPrefix
	 */
	public void setLogPrefix(String prefix) {
		logPrefix = prefix;
	}
	
	
	/**
	 * Sends a message to the receiver’s main thread to perform a selector on itself, optionally using the specified object as an argument - with a specified delay in seconds (float).
	 */
	public void performSelectorOnMainThreadWithObjectAfterDelay(final Selector selector, final Object object, float delaySeconds) {
		performSelectorOnMainThreadWithObjectAfterDelay(this, selector, object, delaySeconds);
	}
	public static void performSelectorOnMainThreadWithObjectAfterDelay(final Object target, final Selector selector, final Object object, float delaySeconds) {
		// The handler is bound to the main looper, so the selector runs on the main thread
		// whatever thread calls this.
		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// A null object means the selector is invoked with no argument, so the target
				// method must take none. A null cannot be passed as the argument.
				if (object == null) {
					selector.invokeWithError(null, target);
				} else {
					selector.invokeWithError(null, target, object);
				}
			}
		}, (long)(delaySeconds * 1000));
	}
	
	
	/**
	 * Sends a message to the receiver’s main thread to perform a selector on itself, optionally using the specified object as an argument, and optionally waits until it has run.
	 */
	public void performSelectorOnMainThreadWithObjectAndWaitUntilDone(final Selector selector, final Object object, boolean wait) {
		performSelectorOnMainThreadWithObjectAndWaitUntilDone(this, selector, object, wait);
	}
	public static void performSelectorOnMainThreadWithObjectAndWaitUntilDone(final Object target, final Selector selector, final Object object, boolean wait) {
		final CountDownLatch latch = new CountDownLatch(1);
		Handler mHandler = new Handler(Looper.getMainLooper());
		Runnable perform = new Runnable() {
			@Override
			public void run() {
				if (object == null) {
					selector.invokeWithError(null, target);
				} else {
					selector.invokeWithError(null, target, object);
				}
				// The latch is released only after the selector has returned, so a waiting caller
				// sees its effects.
				latch.countDown();
			}
		};
		// Waiting on the main thread would block the very thread that runs the selector, so there
		// it runs at once.
		if (wait && Looper.myLooper() == Looper.getMainLooper()) {
			perform.run();
			return;
		}
		mHandler.post(perform);
		if (wait) {
			try {
				// An interrupt ends the wait early, and the selector may not have run yet.
				latch.await();
			} catch (InterruptedException e) {}
		}
	}

	
	/**
	 * Sends a message to the receiver, with a single object argument. This is like the Objective-C implementation but only one object can be specified as the optional argument.
	 */
	public Object performSelectorWithObject(Selector selector, Object object) {
		return performSelectorWithObject(this, selector, object);
	}
	public static Object performSelectorWithObject(Object target, Selector selector, Object object) {
		return selector.invokeWithError(null, target, object);
	}
	
	
	/**
	 * Invokes a method of the receiver on the main thread after a delay in seconds, with optional arguments.
	 */
	public void performSelectorWithObjectAfterDelay(final Selector selector, final Object object, double delay) {
		performSelectorWithObjectAfterDelay(this, selector, object, delay);
	}
	public static void performSelectorWithObjectAfterDelay(final Object target, final Selector selector, final Object object, double delay) {
		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				selector.invokeWithOptionalParametersWithError(null, target, object);
			}
		}, (long)(delay * 1000));
	}
	
	
	/**
	 * Returns an NSMethodSignature object that contains a description of the method identified by a given selector
	 */
	public static NSMethodSignature methodSignatureForSelector(Object target, Selector selector) {
		// The first public method, inherited ones included, whose name matches is used. Parameter
		// types are ignored, and the order of getMethods is unspecified. Returns null when no
		// method has the name.
		for (Method method : target.getClass().getMethods()) {
			if (method.getName().equals(selector.getName())) {
				return new NSMethodSignature(method);
			}
		}
		return null;
	}
	
	
	/**
	 * Invokes a method of the receiver in the background, with an optional argument.
	 */
	public void performSelectorInBackgroundWithObject(final Selector selector, final Object object) {
		performSelectorInBackgroundWithObject(this, selector, object);
	}
	public static void performSelectorInBackgroundWithObject(final Object target, final Selector selector, final Object object) {
		selector.invokeInBackground(target, object);
	}

	
	/**
	 * JSON creator method
	 */
	public static String JSONStringFromValue(Object v) {
		// Only String, HashMap, Object[], Integer and Double get special handling. Any other type,
		// such as Long or Boolean, is emitted as a quoted string, so true becomes "true" in
		// quotes.
		if (v instanceof String) {
			return "\"" + escapeJSONString((String)v) + "\"";
		} else if (v instanceof HashMap) {
			return Utilities.JSONStringFromDictionary((HashMap)v);
		} else if (v instanceof Object[]) {
			return Utilities.JSONStringFromArray((Object[])v);
		} else if (v instanceof Integer) {
			return ((Integer)v).toString();
		} else if (v instanceof Double) {
			return ((Double)v).toString();
		} else {
			if (v == null) {
				return "null";
			} else {
				return "\"" + escapeJSONString(v.toString()) + "\"";
			}
		}
	}

	/**
	 * Escapes characters that would otherwise end or break a JSON string literal.
	 */
	private static String escapeJSONString(String s) {
		// Backslashes must be doubled first. Otherwise the backslashes added for quotes and
		// control characters would be doubled again, turning a"b into a\\"b.
		return s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t");
	}

	
}
