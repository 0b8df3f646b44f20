/*
 * Three possible outcomes of ordering two values: ascending, same or descending.
 */
package com.welteno.mocha;

/**
 * Corresponds to <code>NSComparisonResult</code>.
 */
public enum NSComparisonResult {
	NSOrderedAscending, NSOrderedSame, NSOrderedDescending
}
