/*
 * Calls a public method on any target by name through reflection, choosing the overload from the
 * runtime classes of the argument values. Every invoke variant funnels into tryInvokeWithError,
 * which resolves the method and then either invokes it or records an NSError in the caller's Out
 * and, depending on whether a missing method is fatal, throws or logs a warning. The background
 * variants queue the same call on one shared single-thread executor and end the process if it
 * throws.
 */
package com.welteno.mocha.support;

import android.util.Log;

import com.welteno.mocha.NSError;
import com.welteno.mocha.NSObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Selector extends NSObject
{
    private final String name;

    /**
     * One thread serves all Selector instances, so background calls run one at a time in
     * submission order.
     */
    private static ExecutorService backgroundService = Executors.newFixedThreadPool(1);

    public Selector(final String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return this.name;
    }

    /**
     * Fire-and-forget: the result is dropped, and any Throwable from resolution or from the method
     * ends the whole process, after logging when an NSError was recorded.
     */
    public void invokeInBackground(final Object target, final Object... parameters)
    {
        backgroundService.submit(new Runnable() {

            @Override
            public void run() {
                Out<NSError> error = new Out<NSError>();
                try
                {
                    Selector.this.invokeWithError(error, target, parameters);
                }
                catch (Throwable t)
                {
                    // Both failure paths below store an NSError before the exception leaves, so a
                    // failed lookup or invocation reaches the log line.
                    NSError nsError = error.hasValue() ? error.getValue() : null;

                    if (nsError != null)
                    {
                        Globals.logMochaFoundationError("Selector.invokeInBackground caught an exception.", t);
                    }
                    // killProcess ends the whole Android app process, not only this worker thread.
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
        });
    }

    /**
     * Same as invokeInBackground, except that a target with no matching method only logs a
     * warning; exceptions from the method itself still end the process.
     */
    public void invokeInBackgroundIfRespondsToSelector(final Object target, final Object... parameters)
    {
        backgroundService.submit(new Runnable() {

            @Override
            public void run() {
                Out<NSError> error = new Out<NSError>();
                try
                {
                    Selector.this.invokeIfRespondsToSelectorWithError(error, target, parameters);
                }
                catch (Throwable t)
                {
                    NSError nsError = error.hasValue() ? error.getValue() : null;

                    if (nsError != null)
                    {
                        Globals.logMochaFoundationError("Selector.invokeInBackgroundIfRespondsToSelector caught an exception.", t);
                    }
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
        });
    }

    /**
     * Throws IllegalStateException when no public method matches the name and argument types,
     * after storing an NSError if error is non-null.
     */
    public Object invokeWithError(final Out<NSError> error, final Object target, final Object... parameters)
    {
        return this.tryInvokeWithError(error, true, target, parameters);
    }

    /**
     * Returns null and logs a warning instead of throwing when no method matches; failures inside
     * the method still throw.
     */
    public Object invokeIfRespondsToSelectorWithError(final Out<NSError> error, final Object target, final Object... parameters)
    {
        return this.tryInvokeWithError(error, false, target, parameters);
    }

    /**
     * Tries the method with all the given arguments; if no overload accepts them, it calls the
     * zero-argument overload of the same name, which throws if that is also absent. With name
     * "refresh" and one String argument, refresh(String) runs when present, otherwise refresh().
     */
    public Object invokeWithOptionalParametersWithError(final Out<NSError> error, final Object target, final Object... parameters)
    {
        Method method = this.tryResolveSelectorByValuesWithError(error, target, parameters);
        if (method != null)
        {
            return this.tryInvokeWithError(error, true, target, parameters);
        }
        else
        {
            return this.tryInvokeWithError(error, true, target);
        }
    }

    /**
     * Resolution never touches error, so each call sets the Out at most once: here on a failed
     * lookup, or in invokeWithError's finally on a failed invocation. Passing an Out that already
     * holds a value makes setValue throw IllegalStateException.
     */
    private Object tryInvokeWithError(final Out<NSError> error, final boolean throwIfNotResponding, final Object target, final Object... parameters)
    {
        Method method = this.tryResolveSelectorByValuesWithError(error, target, parameters);
        if (method != null)
        {
            return this.invokeWithError(error, target, method, parameters);
        }
        else
        {
            if (error != null)
            {
                HashMap<String, Object> userInfo = new HashMap<String, Object>();
                userInfo.put(Globals.kNSErrorLocalizedFailureReasonErrorKey, "Could not resolve selector by values.");
                error.setValue(NSError.errorWithDomainCodeAndUserInfo(Globals.kMochaDomain, Globals.kSelectorTryResolveSelectorByValuesErrorCode, userInfo));
            }

            if (throwIfNotResponding)
            {
                throw new IllegalStateException(target.getClass().toString() + " does not respond to selector " + this.name + ": " + parameters);
            }
            else
            {
                Log.w(this.getLogPrefix(), target.getClass().toString() + " does not respond to selector " + this.name + ": " + parameters);
                return null;
            }
        }
    }

    /**
     * Argument mismatches and checked reflection failures are all wrapped in
     * IllegalStateException; an exception thrown by the target method arrives as the cause of the
     * wrapped InvocationTargetException.
     */
    private Object invokeWithError(final Out<NSError> error, final Object target, final Method method, final Object... parameters)
    {
        boolean invoked = false;
        try
        {
            Object result = method.invoke(target, parameters);
            invoked = true;
            return result;
        }
        catch (IllegalArgumentException e)
        {
            throw new IllegalStateException(e);
        }
        catch (IllegalAccessException e)
        {
            throw new IllegalStateException(e);
        }
        catch (InvocationTargetException e)
        {
            throw new IllegalStateException(e);
        }
        finally
        {
            // The invoked flag becomes true only after invoke returns, so this records an NSError
            // for any exception, including unchecked ones not caught above.
            if (!invoked && error != null)
            {
                HashMap<String, Object> userInfo = new HashMap<String, Object>();
                userInfo.put(Globals.kNSErrorLocalizedFailureReasonErrorKey, "An exception occurred when calling method.invoke().");
                error.setValue(NSError.errorWithDomainCodeAndUserInfo(Globals.kMochaDomain, Globals.kMethodInvokeExceptionErrorCode, userInfo));
            }
        }
    }

    private Method tryResolveSelectorByValuesWithError(final Out<NSError> error, final Object target, final Object... values)
    {
        // Each value maps to its runtime class, with null kept for a null value so that the type
        // match accepts any parameter in that position.
        List<Class> parameterTypeList = new ArrayList<Class>(values.length);

        for (int index = 0; index < values.length; ++index)
        {
            parameterTypeList.add(values[index] != null ? values[index].getClass() : null);
        }

        return this.tryResolveSelectorByTypesWithError(error, target, parameterTypeList.toArray(new Class[0]));
    }

    private Method tryResolveSelectorByTypesWithError(final Out<NSError> error, final Object target, final Class<?>... parameterTypes)
    {
        // getMethods covers public methods only, inherited ones included, in no specified order,
        // so when several overloads are compatible, whichever is met first is chosen.
        for (Method method : target.getClass().getMethods())
        {
            if (method.getName().equals(this.name))
            {
                boolean compatible = true;
                Class<?>[] paramTypes = method.getParameterTypes();
                // Arity must match exactly; varargs parameters are not expanded.
                if (paramTypes.length != parameterTypes.length)
                {
                    continue;
                }
                for (int index = 0; index < paramTypes.length; ++index)
                {
                    if (parameterTypes[index] == null)
                    {
                        // a null value is assumed to match any parameter type
                    }
                    else
                    {
                        // Matches when the parameter type is the value's class or a supertype of
                        // it, so a String value fits a CharSequence or Object parameter. A boxed
                        // value such as Integer never fits a primitive int parameter, since
                        // int.class is not assignable from Integer.class.
                        if (!paramTypes[index].isAssignableFrom(parameterTypes[index]))
                        {
                            compatible = false;
                            break;
                        }
                    }
                }
                if (compatible)
                {
                    return method;
                }
            }
        }

        return null;
    }
}
