/*
 * Holds a process-wide connectivity flag in one static field, true until some caller sets it
 * otherwise.
 */
package com.priralin.apps.scan_latam_an.utils;

public class ExperienceLauncherHelper {

    private static boolean internetAvailable = true;


    public static void setInternetAvailable(boolean connected) {

        internetAvailable = connected;
    }

    public static boolean isInternetAvailable() {

        return internetAvailable;
    }
}
