// Stand-in for the crash reporting kit (com.crashlytics.sdk.android is not served): no reports are sent.
package com.crashlytics.android;

public class Crashlytics {
}
