/*
 * Bit flags for notification kinds: None is 0, and All combines the three bits into 7.
 */
package com.welteno.mocha.support;

public abstract class UIRemoteNotificationType {
    
    public static final int None = 0;
    public static final int Badge = 1 << 0;
    public static final int Alert = 1 << 1;
    public static final int Sound = 1 << 2;
    public static final int All = Badge | Alert | Sound;
}
