package com.welteno.mocha.support;

import android.util.Base64;

/**
 * Base64 as property lists and signatures use it. Decoding ignores line breaks and white space.
 */
public class Base64Coder {

    public static char[] encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP).toCharArray();
    }

    /**
     * Throws IllegalArgumentException for text whose padding is not Base64's.
     */
    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
