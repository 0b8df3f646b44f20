package com.welteno.mocha;

/**
 * The NSNumber class wraps a number in an object. The primitive types supported include:
 *  - boolean
 *  - char
 *  - short
 *  - int/integer
 *  - long
 *  - float
 *  - double
 */
public class NSNumber extends NSObject {

	/**
	 * Every variant is stored as a double, so a long beyond 2^53 is rounded: 9007199254740993L is
	 * held as 9007199254740992.0.
	 */
	private Double contents;
	
	/* Helper enum */
	public enum NSNumberDatatype { Boolean, Char, Double, Float, Integer, Long, Short }
	
	/**
	 * Changing datatype never converts contents. It only picks the toString branch and the
	 * formatter branch.
	 */
	public NSNumberDatatype datatype;
	
	
	/**
	 * Default constructor
	 */
	public NSNumber() {
		// The Double tag is only a default. The numberWith* factories build through this
		// constructor and then overwrite the tag.
		datatype = NSNumberDatatype.Double;
		init(0.0);
	}
	
	/**
	 * Convenience constructor for booleans
	 */
	public NSNumber(boolean value) {
		initWithBool(value);
	}

	/**
	 * Convenience constructor for characters
	 */
	public NSNumber(char value) {
		initWithChar(value);
	}

	/**
	 * Convenience constructor for double-precision floating point numbers
	 */
	public NSNumber(double value) {
		initWithDouble(value);
	}

	/**
	 * Convenience constructor for single-precision floating point numbers
	 */
	public NSNumber(float value) {
		initWithFloat(value);
	}

	/**
	 * Convenience constructor for 32-bit integers
	 */
	public NSNumber(int value) {
		initWithInt(value);
	}

	/**
	 * Convenience constructor for 64-bit integers
	 */
	public NSNumber(long value) {
		initWithLong(value);
	}

	/**
	 * Convenience constructor for 16-bit integers
	 */
	public NSNumber(short value) {
		initWithShort(value);
	}
	
	
	/**
	 * Static utility constructor for booleans
	 */
	public static NSNumber numberWithBool(boolean value) {
		// True is held as 1.0 and false as 0.0, matching initWithBool.
		NSNumber num = number(value ? 1.0 : 0.0);
		num.datatype = NSNumberDatatype.Boolean;
		return num;
	}
	
	/**
	 * Static utility constructor for characters
	 */
	public static NSNumber numberWithChar(char value) {
		NSNumber num = number((double) value);
		num.datatype = NSNumberDatatype.Char;
		return num;
	}
	
	/**
	 * Static utility constructor for double-precision floating point numbers
	 */
	public static NSNumber numberWithDouble(double value) {
		NSNumber num = number(value);
		num.datatype = NSNumberDatatype.Double;
		return num;
	}

	/**
	 * Static utility constructor for single-precision floating point numbers
	 */
	public static NSNumber numberWithFloat(float value) {
		NSNumber num = number((double) value);
		num.datatype = NSNumberDatatype.Float;
		return num;
	}

	/**
	 * Static utility constructor for 32-bit integers
	 */
	public static NSNumber numberWithInt(int value) {
		NSNumber num = number((double) value);
		num.datatype = NSNumberDatatype.Integer;
		return num;
	}

	/**
	 * Static utility constructor for 32-bit integers
	 */
	public static NSNumber numberWithInteger(int value) {
		NSNumber num = number((double) value);
		num.datatype = NSNumberDatatype.Integer;
		return num;
	}

	/**
	 * Static utility constructor for 64-bit integers
	 */
	public static NSNumber numberWithLong(long value) {
		NSNumber num = number((double) value);
		num.datatype = NSNumberDatatype.Long;
		return num;
	}

	/**
	 * Static utility constructor for 16-bit integers
	 */
	public static NSNumber numberWithShort(short value) {
		NSNumber num = number((double) value);
		num.datatype = NSNumberDatatype.Short;
		return num;
	}

	
	/**
	 * Initializes the receiver with a boolean value.
	 */
	public NSNumber initWithBool(boolean value) {
		double intermediate = value ? 1.0 : 0.0;
		datatype = NSNumberDatatype.Boolean;
		return init(intermediate);
	}

	/**
	 * Initializes the receiver with a character value.
	 */
	public NSNumber initWithChar(char value) {
		// stores the character code, as numberWithChar and charValue expect
		double intermediate = (double) value;
		datatype = NSNumberDatatype.Char;
		return init(intermediate);
	}
	
	/**
	 * Initializes the receiver with a double value.
	 */
	public NSNumber initWithDouble(double value) {
		datatype = NSNumberDatatype.Double;
		return init(value);
	}

	/**
	 * Initializes the receiver with a float value.
	 */
	public NSNumber initWithFloat(float value) {
		datatype = NSNumberDatatype.Float;
		// The float is widened here, so 0.1f reads back as 0.10000000149011612 from doubleValue.
		// toString uses floatValue and prints 0.1.
		return init(value);
	}
	
	/**
	 * Initializes the receiver with an integer value.
	 */
	public NSNumber initWithInt(int value) {
		datatype = NSNumberDatatype.Integer;
		return init(value);
	}
	
	/**
	 * Initializes the receiver with an integer value.
	 */
	public NSNumber initWithInteger(int value) {
		datatype = NSNumberDatatype.Integer;
		return init(value);
	}
	
	/**
	 * Initializes the receiver with a long value.
	 */
	public NSNumber initWithLong(long value) {
		datatype = NSNumberDatatype.Long;
		return init(value);
	}
	
	/**
	 * Initializes the receiver with a short value.
	 */
	public NSNumber initWithShort(short value) {
		datatype = NSNumberDatatype.Short;
		return init(value);
	}
	
	
	/**
	 * Returns the receiver’s value as a boolean.
	 */
	public boolean boolValue() {
		// The value is truncated before the test, so 0.5 gives false and -0.9 gives false.
		return contents.intValue() != 0;
	}
	
	/**
	 * Returns the receiver’s value as a char.
	 */
	public char charValue() {
		// The value is truncated to int, then only the low 16 bits are kept as the char, so 65.9
		// gives 'A'.
		return (char) ((int) contents.doubleValue());
	}

	/**
	 * Returns the receiver’s value as a double.
	 */
	public double doubleValue() {
		return contents;
	}
	
	/**
	 * Returns the receiver’s value as a float.
	 */
	public float floatValue() {
		return contents.floatValue();
	}
	
	/**
	 * Returns the receiver’s value as an integer.
	 */
	public int intValue() {
		// Out-of-range values clamp to Integer.MIN_VALUE or MAX_VALUE, and NaN gives 0.
		return contents.intValue();
	}
	
	/**
	 * Returns the receiver’s value as an integer.
	 */
	public int integerValue() {
		return intValue();
	} 

	/**
	 * Returns the receiver’s value as a long.
	 */
	public long longValue() {
		return contents.longValue(); 
	}  

	/**
	 * Returns the receiver’s value as a short.
	 */
	public short shortValue()  {
		// Narrowing goes through int and then wraps, so 70000.0 gives 4464.
		return contents.shortValue();
	}

	/**
	 * Returns the receiver’s value as a String.
	 */
	public String stringValue()  {
		return toString();
	}
	
	/**
	 *  Compares the receiver with a given number.
	 */
	public NSComparisonResult compare(NSNumber otherNumber) {
		int result = Double.compare(contents, otherNumber.doubleValue());
		NSComparisonResult ret = NSComparisonResult.NSOrderedSame;
		
		if (result < 0) {
			ret = NSComparisonResult.NSOrderedAscending;
		} else if (result > 0) {
			ret = NSComparisonResult.NSOrderedDescending;
		}
		
		return ret;
	}
	
	/**
	 * Returns a Boolean value that indicates whether the receiver and a given number are equal.
	 */
	public boolean isEqualToNumber(NSNumber otherNumber) {
		// Double.compare treats NaN as equal to NaN, and treats 0.0 and -0.0 as different.
		return Double.compare(contents.doubleValue(), otherNumber.doubleValue()) == 0;
	}
	
	
	/**
	 * Overridden to return a string based on the datatype of the receiver.
	 */
	public String toString() {
		String ret = "";
		
		// If datatype has been set to null, this switch throws NullPointerException.
		switch(datatype) {
		case Boolean: ret += "" + (this.intValue() == 0 ? "false" : "true"); break;
		case Char: ret += "" + this.charValue(); break;
		case Double: ret += "" + this.doubleValue(); break;
		case Float: ret += "" + this.floatValue(); break;
		case Integer: ret += "" + this.integerValue(); break;
		case Long: ret += "" + this.longValue(); break;
		case Short: ret += "" + this.shortValue(); break;
		}

		return ret;
	}
	
	/**
	 * Returns a string that represents the contents of the receiver, for diagnostic purposes.
	 */
	public String description() {
		return toString();
	}
	
	
	// MARK: Private
	
	private static NSNumber number(double value) {
		return new NSNumber().init(value);
	}
	
	/**
	 * This sets only contents. The caller sets datatype, and returning this lets the factories
	 * chain.
	 */
	private NSNumber init(double value) {
		contents = value;
		return this;
	}
	
}
