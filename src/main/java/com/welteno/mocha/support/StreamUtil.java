/*
 * Stream helpers: a buffered copy loop, and an MD5 digest of a file returned as a hex string, or
 * as "" when hashing fails.
 */
package com.welteno.mocha.support;

import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StreamUtil
{
    /**
     * Copies in 32 KiB chunks until read reports end of stream; neither stream is flushed or
     * closed here, so the caller owns both.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {

        byte[] buffer = new byte[32 * 1024];

        int bytesRead;
        while ((bytesRead = in.read(buffer)) > 0) {
            out.write(buffer, 0, bytesRead);
        }
    }

    /**
     * Feeds the file at this path into the digest in 32 KiB chunks, then converts the 16-byte
     * result with HexUtility.toHexString. A missing or unreadable file, or an unavailable MD5
     * algorithm, is logged and yields "" rather than an exception.
     */
    public static String MD5Hash(String file)
    {
        byte[] buffer = new byte[32 * 1024];
        InputStream fis = null;

        try {
            fis = new FileInputStream(file);

            MessageDigest md = MessageDigest.getInstance("MD5");
            int n = 0;
            while (n != -1) {
                n = fis.read(buffer);
                if(n == -1) break;
                md.update(buffer, 0, n);
            }

            byte[] md5Bytes = md.digest();

            return HexUtility.toHexString(md5Bytes);

        } catch (NoSuchAlgorithmException e) {
            //log error
            Log.e("DownloadQueue", "Could not calculate MD5 hash for " + file);
            return "";
        } catch (IOException e) {
            Log.e("DownloadQueue", "Could not calculate MD5 hash for " + file);
            return "";
        } finally {
            // Closed whether hashing succeeded or failed; an error on close is swallowed so it
            // cannot replace the returned value.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {}
            }
        }

    }
}
