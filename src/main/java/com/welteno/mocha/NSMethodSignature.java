package com.welteno.mocha;

import java.lang.reflect.Method;

/**
 * Corresponds to <code>NSMethodSignature</code>.
 * 
 * We do the bare minimum here. We wrap a Java Method. We allow someone else to
 * ask for the number of arguments. Corresponds to
 * <code>numberOfArguments</code>.
 */
public class NSMethodSignature {

	/**
	 * Only the parameter count of this method is used.
	 */
	private final Method method;

	public NSMethodSignature(Method method) {
		this.method = method;
	}

	/**
	 * Returns the number of parameters required to invoke the method the
	 * receiver represents in an "invocation object" (instance of
	 * <code>NSInvocation</code>).
	 */
	public int numberOfArguments() {
		// A method with no parameters gives 2, matching the two slots NSInvocation skips.
		return method.getParameterTypes().length + 2; // 2 for the implicit "self" and "_cmd" arguments
	}

}
