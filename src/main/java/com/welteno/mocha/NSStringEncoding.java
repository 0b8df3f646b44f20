/*
 * A one-constant enum of string encodings, holding only UTF8.
 */
package com.welteno.mocha;

public enum NSStringEncoding {
	UTF8
}
