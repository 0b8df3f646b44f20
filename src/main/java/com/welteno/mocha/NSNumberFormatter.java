/*
 * Turns NSNumber values into grouped digit strings through one lazily created shared formatter;
 * integer kinds print whole, floating kinds keep at least one decimal, others give an empty
 * string.
 */
package com.welteno.mocha;

import java.text.DecimalFormat;

public class NSNumberFormatter extends NSObject {
	
	private static NSNumberFormatter commaFormatter;
	
	
	/**
	 * Shared instance
	 */
	public static NSNumberFormatter commaFormatter() {
		// Built on the first call, then reused.
		if (commaFormatter == null) {
			commaFormatter = new NSNumberFormatter();
		}
		return commaFormatter;
	}
	
	
	/**
	 * Create a string representation of the number with separators.
	 */
	public String stringFromNumber(NSNumber number) {
		String theString = "";
		
		if (number != null) {
			NSNumber.NSNumberDatatype datatype = number.datatype;
			if (NSNumber.NSNumberDatatype.Boolean != datatype && NSNumber.NSNumberDatatype.Char != datatype) {
				// A Double 2.0 prints as "2.0" and 1234.5 as "1,234.5" under a comma-grouping
				// default locale.
				DecimalFormat fmt = new DecimalFormat("###,###,###,###,###,###,###,###,###,##0.0#############################");
				DecimalFormat intfmt = new DecimalFormat("###,###,###,###,###,###,###,###,###,##0");
				
				switch (datatype) {
				case Double:
				case Float:
					theString = fmt.format(number.doubleValue());
					break;
				case Integer:
				case Long:
				case Short:
					theString = intfmt.format(number.longValue());
					break;				
				}
			}
		}
		
		return theString;
	}

	
}
