/*
 * Performs HTTP GET requests and parses the body as a JSON object or array. Any I/O or parse
 * failure, including an error status, is printed and turned into null. Both methods choose the
 * connection type from the URL scheme, apply the given headers and read the whole body through
 * convertStreamToString. They then log it and disconnect in finally.
 */
package com.priralin.apps.scan_latam_an.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {

    public static JSONObject executeGet(String url, Map<String, String> headers) {

        HttpURLConnection conn = null;

        try {

            URL urlObj = new URL(url);

            // An https URL opens an HttpsURLConnection, itself an HttpURLConnection, so the rest
            // of the method handles both alike.
            if(urlObj.getProtocol().toLowerCase().equals("https")) {

                HttpsURLConnection httpsConn = (HttpsURLConnection) urlObj.openConnection();

                conn = httpsConn;

            } else
                conn = (HttpURLConnection)urlObj.openConnection();

            // Headers are optional; null means none are set.
            if(headers != null) {

                for(String header : headers.keySet())

                    conn.setRequestProperty(header, headers.get(header));
            }

            // getInputStream sends the request; on a 4xx or 5xx status it throws IOException, so
            // the method returns null.
            String response = convertStreamToString(conn.getInputStream());

            Logger.log(HttpUtils.class.getName(), "Response: " + response);

            return new JSONObject(response);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Also on an error status, whose stream is never read, the connection is let go.
            if (conn != null)
                conn.disconnect();
        }

        return null;
    }

    public static JSONArray executeArrayGet(String url, Map<String, String> headers, boolean cacheIt) {

        HttpURLConnection conn = null;

        try {

            URL urlObj = new URL(url);

            if(urlObj.getProtocol().toLowerCase().equals("https")) {

                HttpsURLConnection httpsConn = (HttpsURLConnection) urlObj.openConnection();

                conn = httpsConn;

            } else
                conn = (HttpURLConnection)urlObj.openConnection();

            if(headers != null) {

                for(String header : headers.keySet())

                    conn.setRequestProperty(header, headers.get(header));
            }

            // Lets the caller choose whether the platform response cache may serve this request;
            // executeGet leaves the default.
            conn.setUseCaches(cacheIt);

            String response = convertStreamToString(conn.getInputStream());

            Logger.log(HttpUtils.class.getName(), "Response: " + response);

            return new JSONArray(response);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Also on an error status, whose stream is never read, the connection is let go.
            if (conn != null)
                conn.disconnect();
        }

        return null;
    }

    public static String convertStreamToString(InputStream is) {

        // Decodes with the platform default charset, which is UTF-8 on Android.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));

        StringBuilder stringBuilder = new StringBuilder();

        String line;

        try {

            while ((line = reader.readLine()) != null) {

                // Each line gets "\n" appended, so the result ends with a newline and "\r\n"
                // endings become "\n"; JSON parsing ignores this whitespace.
                stringBuilder.append(line + "\n");
            }

        } catch (IOException e) {

            e.printStackTrace();

        } finally {

            try {

                is.close();

            } catch (IOException e) {

                e.printStackTrace();
            }
        }

        // On a read error, whatever was read before it is still returned.
        return stringBuilder.toString();
    }
}
