/*
 * Represents an instant as a double count of seconds from the 2001 reference instant, negative
 * before it. Each new instance starts at the current time, and the private init methods then
 * overwrite that value for copies, offsets and fixed dates.
 */
package com.welteno.mocha;

import java.util.Date;

/**
 * Corresponds to <code>NSDate</code>.
 */
public class NSDate extends NSObject {

	/**
	 * The number of seconds between January 1, 1970 and January 1, 2001.
	 */
	public static double NSTimeIntervalSince1970 = 978307200.0;

	/**
	 * The time difference since Jan 1 2001 expressed in seconds.
	 */
	private double contents;

	public static NSDate date() {
		return new NSDate().init();
	}

	public static NSDate dateWithDate(NSDate d) {
		NSDate result = new NSDate();
		return result.init(d);
	}

	public static NSDate distantPast() {
		NSDate result = new NSDate();
		// January 1 of the year 1: 730485 days of 86400 seconds before the 2001 reference instant.
		return result.initWithTimeIntervalSinceReferenceDate(-63113904000f);
	}

	public NSDate dateByAddingTimeInterval(float secondsToAdd) {
		NSDate result = new NSDate();
		return result.initWithTimeIntervalSinceDate(secondsToAdd, this);
	}

	public final double interval() {
		return contents;
	}

	/**
	 * Corresponds to <code>timeIntervalSinceNow</code>.
	 */
	public double timeIntervalSinceNow() {
		// Compares against a fresh current date on each call, so the result is negative for dates
		// in the past.
		return this.contents - NSDate.date().contents;
	}

	public boolean isEqualToDate(NSDate other) {
		// Exact double equality, so dates that differ by any fraction of a second are unequal.
		return other.contents == contents;
	}

	public NSDate() {
		init();
	}

	private NSDate init() {
		// Milliseconds since 1970 become seconds shifted to the 2001 base: 978307260000 ms gives
		// 978307260 minus 978307200, that is 60.
		contents = ((double) new Date().getTime()) / 1000 - NSTimeIntervalSince1970;
		return this;
	}

	private NSDate init(NSDate d) {
		contents = d.contents;
		return this;
	}

	private NSDate initWithTimeIntervalSinceDate(float secondsToAdd, NSDate sinceDate) {
		contents = sinceDate.contents + secondsToAdd;
		return this;
	}

	private NSDate initWithTimeIntervalSinceReferenceDate(float l) {
		contents = l;
		return this;
	}

	@Override
	public String toString() {
		return "" + contents;
	}

	public String description() {
		return toString();
	}

}
