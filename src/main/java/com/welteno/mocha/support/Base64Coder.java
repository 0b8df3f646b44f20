package com.welteno.mocha.support;

import java.util.Base64;

/**
 * Base64 as property lists and signatures use it. Decoding ignores line breaks and white space.
 */
public class Base64Coder {

    public static char[] encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data).toCharArray();
    }

    /**
     * Throws IllegalArgumentException for text that is not Base64.
     */
    public static byte[] decode(String text) {
        return Base64.getMimeDecoder().decode(text);
    }
}
