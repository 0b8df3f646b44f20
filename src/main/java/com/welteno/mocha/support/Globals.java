/*
 * Shared constants for the Mocha error domain, namely negative integer error codes grouped by area
 * and string keys for an error's user-info map, plus a console logger that tags each message with
 * the domain prefix.
 */
package com.welteno.mocha.support;

public class Globals
{
    public static final String kMochaDomainPrefix = "DMOMF";

    public static final String kMochaDomain = "kMochaDomain";

    public static final int kSelectorTryResolveSelectorByValuesErrorCode = -2101;
    public static final int kMethodInvokeExceptionErrorCode = -2100;
    public static final int kNSErrorUnexpectedParameterException = -1000;
    public static final int kNSErrorUnexpectedRuntimeException = -1001;
    public static final int kNSFileManagerDeleteItemErrorCode = -2000;
    public static final int kNSFileManagerDeleteDirectoryErrorCode = -2001;
    public static final int kNSFileManagerPathDoesNotExistErrorCode = -2002;
    public static final int kNSFileManagerPathIsNotDirectoryErrorCode = -2003;

    public static final String kNSErrorLocalizedFailureReasonErrorKey = "kNSErrorLocalizedFailureReasonErrorKey";

    public static final String kNSErrorJavaExceptionDomain = "kNSErrorJavaExceptionDomain";
    public static final String kNSErrorExceptionKey = "kNSErrorExceptionKey";

    /**
     * Prints the bracketed kMochaDomainPrefix and then each part's string form, with no separator
     * between parts, ending with a newline on standard output; ("failed: ", ex) prints the text
     * followed directly by the exception's toString.
     */
    public static void logMochaFoundationError(Object... errorParts)
    {
        System.out.print("[" + kMochaDomainPrefix + "] ");
        for(Object o : errorParts)
        {
            System.out.print(o);
        }
        System.out.println();
    }
}
