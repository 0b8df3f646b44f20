/*
 * Holds a target, a selector and the explicit arguments for a call described by a method
 * signature, and hands them to the selector when invoked. Argument indices follow the Cocoa
 * numbering, where 0 and 1 are the implicit self and _cmd slots, so index i is stored at position
 * i - 2. Target and selector must be set before either invoke method is called.
 */
package com.welteno.mocha;

import com.welteno.mocha.support.Globals;
import com.welteno.mocha.support.Out;
import com.welteno.mocha.support.Selector;

import java.util.HashMap;

public class NSInvocation extends NSObject {

	/**
	 * Corresponds to <code>invocationWithMethodSignature:</code>.
	 */
	public static NSInvocation invocationWithMethodSignature(NSMethodSignature signature) {
		return new NSInvocation(signature);
	}

	private final NSMethodSignature signature;

	private Object target;

	private Selector selector;

	private final Object[] arguments;

	private NSInvocation(NSMethodSignature signature) {
		this.signature = signature;
		// A method with 3 parameters reports 5 arguments, so the array has 3 slots for indices 2
		// to 4; unset slots stay null.
		this.arguments = new Object[signature.numberOfArguments() - 2];
	}

	public NSMethodSignature methodSignature() {
		return signature;
	}

	public Object target() {
		return target;
	}

	public void setTarget(Object target) {
		this.target = target;
	}

	public void setSelector(Selector selector) {
		this.selector = selector;
	}

	public final Selector selector() {
		return selector;
	}

	public NSError setArgumentAtIndex(Object arg, int index) {
		if (index < 2) {
			HashMap<String, Object> userInfo = new HashMap<String, Object>();
			userInfo.put(Globals.kNSErrorLocalizedFailureReasonErrorKey,
					"The index is wrong. 0 is self, 1 is _cmd, neither of which we support.");
			return NSError.errorWithDomainCodeAndUserInfo(Globals.kMochaDomain, Globals.kNSErrorUnexpectedParameterException, userInfo);
		} else if (index - 2 >= arguments.length) {
			HashMap<String, Object> userInfo = new HashMap<String, Object>();
			userInfo.put(Globals.kNSErrorLocalizedFailureReasonErrorKey, (index) + " is an illegal argument number.");
			return NSError.errorWithDomainCodeAndUserInfo(Globals.kMochaDomain, Globals.kNSErrorUnexpectedParameterException, userInfo);
		}
		arguments[index - 2] = arg;
		return null;
	}

	public Object argumentAtIndex(int index) {
		index -= 2;
		if (index < 0 || index >= arguments.length) {
			HashMap<String, Object> userInfo = new HashMap<String, Object>();
			userInfo.put(Globals.kNSErrorLocalizedFailureReasonErrorKey, (index + 2) + " is an illegal argument number.");
			// An out-of-range index returns the error object in place of a value, so callers must
			// tell an NSError result apart from a stored argument.
			return NSError.errorWithDomainCodeAndUserInfo(Globals.kMochaDomain, Globals.kNSErrorUnexpectedParameterException, userInfo);
		} else {
			return arguments[index];
		}
	}

	public Object invokeIfRespondsToSelectorWithError(Out<NSError> e) {
		return selector.invokeIfRespondsToSelectorWithError(e, target, arguments);
	}

	public Object invokeWithError(Out<NSError> e) {
		return selector.invokeWithError(e, target, arguments);
	}

}
