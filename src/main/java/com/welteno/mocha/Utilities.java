package com.welteno.mocha;

import com.welteno.mocha.support.Selector;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * Foundation-style helpers for strings, data and JSON used by the ported networking code.
 */
public class Utilities {

    /**
     * Sorts the strings by calling the selector on each element with the other as argument, as
     * sortedArrayUsingSelector: does; "compareTo" gives the natural order.
     */
    public static String[] sortedArrayUsingSelector(Collection<String> strings, final Selector selector) {
        String[] sorted = strings.toArray(new String[0]);
        Arrays.sort(sorted, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return (Integer) selector.invokeWithError(null, a, b);
            }
        });
        return sorted;
    }

    /**
     * Replaces each %@ in order with the next argument's text; a null argument prints "(null)".
     */
    public static String stringWithFormat(String format, Object... args) {
        StringBuilder result = new StringBuilder();
        int argIndex = 0;
        int from = 0;
        int at;
        while ((at = format.indexOf("%@", from)) != -1 && argIndex < args.length) {
            Object arg = args[argIndex++];
            result.append(format, from, at).append(arg == null ? "(null)" : arg.toString());
            from = at + 2;
        }
        return result.append(format.substring(from)).toString();
    }

    /**
     * Joins the non-null entries with the separator.
     */
    public static String concatString(String[] parts, String separator) {
        StringBuilder result = new StringBuilder();
        for (String part : parts) {
            if (part == null) {
                continue;
            }
            if (result.length() > 0) {
                result.append(separator);
            }
            result.append(part);
        }
        return result.toString();
    }

    /**
     * The string's bytes in UTF-8, the only NSStringEncoding there is (ordinal 0).
     */
    public static NSData dataUsingEncoding(String string, int encoding) {
        return NSData.dataWithBytesNoCopy(string.getBytes(StandardCharsets.UTF_8));
    }

    public static String JSONStringFromDictionary(HashMap<String, Object> dictionary) {
        StringBuilder json = new StringBuilder("{");
        for (Map.Entry<String, Object> entry : dictionary.entrySet()) {
            if (json.length() > 1) {
                json.append(',');
            }
            json.append(NSObject.JSONStringFromValue(entry.getKey())).append(':')
                    .append(NSObject.JSONStringFromValue(entry.getValue()));
        }
        return json.append('}').toString();
    }

    public static String JSONStringFromArray(Object[] array) {
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < array.length; i++) {
            if (i > 0) {
                json.append(',');
            }
            json.append(NSObject.JSONStringFromValue(array[i]));
        }
        return json.append(']').toString();
    }
}
