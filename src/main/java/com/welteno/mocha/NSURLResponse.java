package com.welteno.mocha;

/**
 * Corresponds to <code>NSURLResponse</code>.
 */
public class NSURLResponse extends NSObject {
}
