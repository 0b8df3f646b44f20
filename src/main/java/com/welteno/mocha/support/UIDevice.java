/*
 * Enum singleton that reports device details from android.os.Build, derives hex-encoded encrypted
 * identifiers, and tracks network reachability. getUidInfo and getMacHash pass a string through
 * encryptString (UTF-8, zero padding to the AES block, AES/ECB without padding, lowercase hex) and
 * cache the result in instance fields. init registers a connectivity receiver and records the
 * starting status. On each broadcast the receiver posts the previous and current status, then
 * stores the current one. Support.setContext must run before init or getMacHash, because both read
 * the shared context. cleanUp unregisters the receiver.
 */
package com.welteno.mocha.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import com.welteno.mocha.NSNotificationCenter;
import com.welteno.mocha.NSURL;
import com.welteno.network.DMONetworkStatus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Provides an interface to various device information. Based on iOS UIDevice.
 */
public enum UIDevice { // Singleton

    /**
     * The only constant, so its fields act as process-wide state.
     */
    currentDevice;

    public String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getModel() {
        return Build.MODEL;
    }

    public String machineIdentifier() {
        return Build.MANUFACTURER; // WARNING: This is not a direct equivalent of machine identifier.
    }

    public String getUniqueIdentifier() {
        return "";
    }

    /**
     * Needs the Support context; uses a fixed placeholder string when the platform reports no
     * address.
     */
    private String getWifiMacAddress() {
        WifiManager wifiManager = (WifiManager) Support.getContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String macAddress = wifiInfo.getMacAddress();
        if(macAddress == null) macAddress = "000000000000000";
        return macAddress;
    }

    private static final int kCCKeySizeAES128 = 16;
    /**
     * AES-128 uses 16 bytes for both the key and the block, so one constant feeds both.
     */
    private static final int kCCBlockSizeAES128 = kCCKeySizeAES128;

    private String encryptedID = null;
    private String macHash = null;

    /**
     * Computed on the first call and reused. If encryptString returns null the cache stays empty
     * and the work repeats on the next call.
     */
    public String getUidInfo() {
        if (this.encryptedID == null) {
            this.encryptedID = this.encryptString(this.getUniqueIdentifier());
        }

        return this.encryptedID;

    }

    /**
     * Same lazy caching as getUidInfo, applied to the Wi-Fi MAC address.
     */
    public String getMacHash() {
        if (this.macHash == null) {
            this.macHash = this.encryptString(getWifiMacAddress());
        }

        return this.macHash;

    }


    /**
     * Every checked failure is logged and rethrown as IllegalStateException, so callers only ever
     * see unchecked exceptions.
     */
    private String encryptString(String stringToEncrypt) {
        // Encode the string as UTF-8
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        OutputStreamWriter writer;
        try {
            writer = new OutputStreamWriter(byteStream, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e("UIDevice", "IO System is reporting that UTF-8 is not supported.  This is unlikely.", e);
            throw new IllegalStateException("IO System is reporting that UTF-8 is not supported.  This is unlikely.", e);
        }
        try {
            writer.write(stringToEncrypt);
            writer.flush();
        } catch (IOException e) {
            Log.e("UIDevice", "Unable to write into the byte array", e);
            throw new IllegalStateException("Unable to write into the byte array", e);
        }
        byte[] stringBytes = byteStream.toByteArray();

        // Ceiling the length to the next greatest multiple of the block size
        int desBlockMultipleSize = stringBytes.length % kCCBlockSizeAES128 > 0
                ? ((stringBytes.length + kCCBlockSizeAES128) / kCCBlockSizeAES128) * kCCBlockSizeAES128
                : stringBytes.length;
        // Rounds up to a multiple of 16: 5 bytes gives (5+16)/16*16 = 16, 17 bytes gives 32, and
        // exactly 16 stays 16. New Java arrays are zero-filled, so the tail after the copy is zero
        // padding.
        byte[] desBuffer = new byte[desBlockMultipleSize];

        // Copy the string into the zero-padded, block-sized buffer
        System.arraycopy(stringBytes, 0, desBuffer, 0, stringBytes.length);

        byte[] destinctRange = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

        // Build the key from the range, skipping the bytes at indices 1, 4, 11 and 19
        int keyCounter = 0;
        byte key[] = new byte[kCCKeySizeAES128];
        // 20 entries minus the 4 skipped indices fill exactly the 16 key bytes. Skipping fewer
        // would overflow key; skipping more would leave its last bytes at 0.
        for (int index = 0; index < destinctRange.length; index++) {
            if (index == 1 || index == 4 || index == 11 || index == 19) {
                continue;
            }

            key[keyCounter++] = destinctRange[index];
        }
        SecretKeySpec secKey = new SecretKeySpec(key, "AES");

        byte[] encryptedByteArray = null;

        // No padding: the buffer has already been padded to the block size
        try {
            // NoPadding only accepts input whose length is a multiple of 16, which the padded
            // buffer guarantees; ECB makes equal inputs give equal output.
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, secKey);
            encryptedByteArray = cipher.doFinal(desBuffer);
        } catch (InvalidKeyException e) {
            Log.e("UIDevice", "", e);
            throw new IllegalStateException("", e);
        } catch (NoSuchAlgorithmException e) {
            Log.e("UIDevice", "", e);
            throw new IllegalStateException("", e);
        } catch (NoSuchPaddingException e) {
            Log.e("UIDevice", "", e);
            throw new IllegalStateException("", e);
        } catch (IllegalBlockSizeException e) {
            Log.e("UIDevice", "", e);
            throw new IllegalStateException("", e);
        } catch (BadPaddingException e) {
            Log.e("UIDevice", "", e);
            throw new IllegalStateException("", e);
        }

        if (encryptedByteArray != null && encryptedByteArray.length > 0) {
            StringBuilder sb = new StringBuilder();
            for (int idx = 0; idx < encryptedByteArray.length; idx++) {
                // Masking with 0xff stops sign extension, so byte -1 prints as "ff"; each byte
                // gives two digits, so a 16-byte result becomes 32 characters.
                sb.append(String.format("%02x", encryptedByteArray[idx] & 0xff));
            }
            return sb.toString();
        }

        // Reached only when the cipher returns no bytes.
        return null;
    }


    public boolean isFirstGeneration() {
        return false;
    }

    /* Network */
    private DMONetworkStatus previousNetworkStatus;
    private ConnectivityManager connectivityManager;
    /**
     * Static, unlike the other network fields; each init call replaces the reference that cleanUp
     * unregisters.
     */
    private static BroadcastReceiver receiver;

    public void init() {
        initReachability();
    }

    /**
     * ctx should be the context used during init; Android throws IllegalArgumentException when
     * unregistering a receiver that is not registered.
     */
    public void cleanUp(Context ctx) {
        if(receiver != null)
            ctx.unregisterReceiver(receiver);
    }

    /**
     * connectivityManager must be set before internetConnectionStatus runs, or that call throws
     * NullPointerException.
     */
    private void initReachability() {
        Context context = Support.getContext();
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        receiver = new ConnectivityBroadcastReceiver();
        context.registerReceiver(receiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        previousNetworkStatus = internetConnectionStatus();
    }

    public DMONetworkStatus internetConnectionStatusForURL(NSURL url) {
        // the URL is ignored; reports general connectivity
        return internetConnectionStatus();
    }

    /**
     * Needs init first. Wi-Fi wins when both networks are connected, and instanceof is false for
     * the null that getNetworkInfo returns for an unsupported type.
     */
    public DMONetworkStatus internetConnectionStatus() {
        NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (wifi instanceof NetworkInfo && wifi.isConnected()) {
            return DMONetworkStatus.ViaWifi;
        } else if (mobile instanceof NetworkInfo && mobile.isConnected()) {
            return DMONetworkStatus.ViaCarrier;
        } else {
            return DMONetworkStatus.NotReachable;
        }
    }

    public static final String ChangedNotification = "DMOReachabilityChangedNotification";
    public static final String PreviousStatusKey = "previousStatus";
    public static final String CurrentStatusKey = "currentStatus";

    /**
     * An inner class, but it reads state through UIDevice.currentDevice, which is the same single
     * instance.
     */
    private class ConnectivityBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(this.getClass().getSimpleName(), "action: " + intent.getAction());
            UIDevice dev = UIDevice.currentDevice;
            DMONetworkStatus currentStatus = dev.internetConnectionStatus();
            // post the previous and current status on every connectivity broadcast
            HashMap<String,Object> dict = new HashMap<String,Object>();
            // For example, a drop from Wi-Fi posts previous ViaWifi and current NotReachable; a
            // post is also made when the status did not change.
            dict.put(PreviousStatusKey, dev.previousNetworkStatus);
            dict.put(CurrentStatusKey, currentStatus);
            NSNotificationCenter.defaultCenter().postNotificationNameObjectAndUserInfo(
                    ChangedNotification, dev, dict);
            // Updated only after posting, so observers get the old value in the dictionary.
            dev.previousNetworkStatus = currentStatus;
        }
    }

}
