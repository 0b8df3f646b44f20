/*
 * Null-handling and formatting helpers for strings: null checks and substitutions, first-letter
 * and per-word capitalization, left padding, and the charset name for an NSStringEncoding.
 */
package com.welteno.mocha.support;

import com.welteno.mocha.NSStringEncoding;

import java.io.IOException;
import java.io.StringReader;

public abstract class StringUtil
{
    public static String CheckNull(String val)
    {
        if (null == val)
        {
            throw new IllegalStateException("String was NULL");
        }

        return val;
    }

    /**
     * Accepts any type, returning "" for null and otherwise the object's own toString.
     */
    public static <X> String UnNullToString(X obj)
    {
        if (null == obj)
        {
            return "";
        }
        else
        {
            return obj.toString();
        }
    }

    /**
     * Only the first character is uppercased; the rest, and null or empty input, come back
     * unchanged.
     */
    public static String capitalizeFirst(String str)
    {
        if (str == null || str.length() == 0)
        {
            return str;
        }
        char firstChar[] = str.toCharArray();
        firstChar[0] = Character.toUpperCase(firstChar[0]);
        String result = new String(firstChar);

        return result;
    }

    /**
     * Lowercases everything, then uppercases the first character and each character right after a
     * space, double quote, apostrophe, opening parenthesis, period, slash, backslash or comma.
     * "HELLO o'neil-smith" gives "Hello O'Neil-smith", because a hyphen does not start a word.
     */
    public static String properCase(String input) throws IOException {
        StringReader reader = new StringReader(input.toLowerCase());
        StringBuffer buffer = new StringBuffer();
        boolean capNext = true;

        for (int ich = reader.read(); ich != -1; ich = reader.read()) {
            char ch = (char) ich;
            if (ch == ' ' || ch == '"' || ch == '(' || ch == '.' || ch == '/' || ch == '\\' || ch == ',' || ch == '\'') {
                buffer.append(ch);
                capNext = true;
            } else if (capNext) {
                buffer.append(Character.toUpperCase(ch));
                capNext = false;
            } else {
                buffer.append(ch);
            }
        }
        return buffer.toString();
    }

    /**
     * Prepends the whole padWithStr until the length reaches n, so a multi-character pad can
     * overshoot: ("7", 4, "00") gives "00007". A null s yields "{null}" with no padding.
     */
    public static String padLeft(String s, int n, String padWithStr) {
        String padded = s;
        if(null == s)
        {
            padded = "{null}";
        }
        else
        {
            while (padded.length() < n) {
                padded = padWithStr + padded;
            }
        }
        return padded;
    }

    /**
     * A string of only whitespace does not count as empty here.
     */
    public static boolean isNullOrEmpty(String str)
    {
        if(null == str || str.equals(""))
        {
            return true;
        }

        return false;
    }

    /**
     * Only UTF8 has a mapping; every other encoding gives null.
     */
    public static String stringEncodingToString(NSStringEncoding encoding)
    {
        switch(encoding)
        {
            case UTF8:
                return "UTF-8";
        }

        return null;
    }

    public static String UnNull(String value)
    {
        return (null == value) ? "" : value;
    }
}
