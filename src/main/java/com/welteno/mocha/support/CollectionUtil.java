/*
 * Static helpers that join arrays and collections into delimited strings, map elements through a
 * caller-supplied Function, convert collections to concrete types, wrap an iterator as an Iterable
 * and subtract sets. Every collection join goes through toArray into the Object-array join, and
 * the overloads without a separator pass ",". The as... converters hand back the argument itself
 * when it already has the requested type, so callers may end up sharing and mutating the same
 * instance.
 */
package com.welteno.mocha.support;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public final class CollectionUtil
{
    public static <T> String join(Collection<T> collection)
    {
        return join(collection, ",");
    }

    public static <T> String join(Collection<T> collection, String separater)
    {
        return join(collection.toArray(), separater);
    }

    public static <T> String join(T[] array)
    {
        return join(array, ",");
    }

    /**
     * Appends the first element, then separator plus element for each of the rest, so no separator
     * leads or trails: {1,2,3} with "," gives "1,2,3". Null elements are written as "null", and an
     * empty array gives "".
     */
    public static <T> String join(T[] array, String separator)
    {
        if (array.length == 0)
        {
            return "";
        }
        StringBuilder strbuf = new StringBuilder();
        strbuf.append(array[0]);
        for (int i = 1; i < array.length; i++)
        {
            strbuf.append(separator).append(array[i]);
        }
        return strbuf.toString();
    }

    public static String join(long[] array)
    {
        return join(array, ",");
    }

    /**
     * Same loop as the object version, for primitive longs without boxing.
     */
    public static String join(long[] array, String separator)
    {
        if (array.length == 0)
        {
            return "";
        }
        StringBuilder strbuf = new StringBuilder();
        strbuf.append(array[0]);
        for (int i = 1; i < array.length; i++)
        {
            strbuf.append(separator).append(array[i]);
        }
        return strbuf.toString();
    }
    /**
     * Single-method callback used by both map overloads to turn one source element into one
     * result.
     */
    public static interface Function<I, R> {
        public R apply(final I i);
    }
    public static <I, R> List<R> map(final I[] source, final Function<I, R> function) {
        // Presized to the array length, since the output has exactly one entry per source element.
        final List<R> resultList = new ArrayList<R>(source.length);
        for (I element : source) {
            resultList.add(function.apply(element));
        }
        return resultList;
    }
    public static <I, R> List<R> map(final Collection<I> source, final Function<I, R> function) {
        // Results keep the source's iteration order; a null source throws NullPointerException
        // from the for-each.
        final List<R> resultList = new ArrayList<R>();
        for (I element : source) {
            resultList.add(function.apply(element));
        }
        return resultList;
    }
    public static <X> HashSet<X> asHashSet(final Collection<X> collection)
    {
        // Returned without copying, so changes to the result show in the caller's set; a null
        // argument yields a new empty set.
        if (collection instanceof HashSet<?>)
        {
            return (HashSet<X>)collection;
        }

        HashSet<X> s = new HashSet<X>();
        if (collection != null)
        {
            s.addAll(collection);
        }
        return s;
    }

    public static <X> LinkedList<X> asLinkedList(final Collection<X> collection)
    {
        if (collection instanceof LinkedList<?>)
        {
            return (LinkedList<X>)collection;
        }

        LinkedList<X> s = new LinkedList<X>();
        if (collection != null)
        {
            s.addAll(collection);
        }
        return s;
    }

    public static <X> ArrayList<X> asArrayList(final Collection<X> collection)
    {
        if (collection instanceof ArrayList<?>)
        {
            return (ArrayList<X>)collection;
        }

        ArrayList<X> s = new ArrayList<X>();
        if (collection != null)
        {
            s.addAll(collection);
        }
        return s;
    }

    /**
     * Any List, not only an ArrayList, is returned as is; other collections are copied into a new
     * ArrayList through asArrayList.
     */
    public static <X> List<X> asList(final Collection<X> collection)
    {
        if (collection instanceof List<?>)
        {
            return (List<X>)collection;
        }

        return asArrayList(collection);
    }
    public static <X> Iterable<X> asIterable(final Iterator<X> iterator)
    {
        // Each call to iterator() returns the same iterator, so the Iterable can be traversed only
        // once; a second for-each sees no elements after the first has finished.
        return new Iterable<X>() {
            @Override
            public Iterator<X> iterator() {
                return iterator;
            }

        };
    }

    /**
     * Returns the elements of source that are not in rhs: {1,2,3} minus {2} gives {1,3}. The
     * result is source itself when rhs is null or empty, or an immutable empty set when source is
     * null or empty; only otherwise is a new HashSet built.
     */
    public static <X> Set<X> minus(final Set<X> source, final Set<X> rhs)
    {
        if (source == null || source.isEmpty())
        {
            return Collections.emptySet();
        }

        if (rhs == null || rhs.isEmpty())
        {
            return source;
        }

        HashSet<X> result = new HashSet<X>();
        result.addAll(source);
        result.removeAll(rhs);
        return result;
    }
}
