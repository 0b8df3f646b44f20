/*
 * Single-assignment holder used as an out parameter: a callee sets the value at most once, and the
 * caller reads it after checking hasValue.
 */
package com.welteno.mocha.support;

public class Out<T>
{
    /**
     * Tracked apart from value so that setValue(null) still counts as assigned.
     */
    private boolean hasValue = false;

    private T value = null;

    public boolean hasValue()
    {
        return this.hasValue;
    }

    public T getValue()
    {
        if (!this.hasValue)
        {
            throw new IllegalStateException("This out parameter was never assigned a value.");
        }
        return this.value;
    }

    /**
     * A second call throws even with the same value, so one Out cannot collect two results.
     */
    public void setValue(final T value)
    {
        if (this.hasValue)
        {
            throw new IllegalStateException("This out parameter was already assigned a value.");
        }
        this.hasValue = true;

        this.value = value;
    }
}
