package com.welteno.network;

/**
 * How the device reaches the internet. The ordinal is sent as the analytics "onlineflag", so the
 * order is fixed.
 */
public enum DMONetworkStatus {
	NotReachable, ViaWifi, ViaCarrier
}
