package com.welteno.mocha;

import com.welteno.mocha.support.Out;
import com.welteno.mocha.support.StreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Corresponds to <code>NSURLConnection</code>'s synchronous request.
 */
public class NSURLConnection extends NSObject {

	/**
	 * Blocks until the reply is read. response is always assigned once: the HTTP response, or null
	 * when none came back. error is assigned only then. An HTTP error status is still a response,
	 * and its body is returned as the data.
	 */
	public static NSData sendSynchronousRequestReturningResponseAndError(NSURLRequest request,
			Out<NSURLResponse> response, Out<NSError> error) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) request.url.toURL().openConnection();
			int timeoutMs = (int) ((request.timeoutS > 0 ? request.timeoutS : 60) * 1000);
			connection.setConnectTimeout(timeoutMs);
			connection.setReadTimeout(timeoutMs);
			connection.setUseCaches(request.cachePolicy == NSURLRequest.CachePolicy.UseProtocolCachePolicy);
			connection.setRequestMethod(request.httpMethod);
			for (Map.Entry<String, String> header : request.headerFields.entrySet()) {
				connection.setRequestProperty(header.getKey(), header.getValue());
			}
			if (request.body != null) {
				// Each character of the body stands for one byte; text in it is already UTF-8.
				byte[] body = request.body.toString().getBytes(StandardCharsets.ISO_8859_1);
				connection.setDoOutput(true);
				connection.setFixedLengthStreamingMode(body.length);
				OutputStream out = connection.getOutputStream();
				out.write(body);
				out.close();
			}
			int status = connection.getResponseCode();
			InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			if (in != null) {
				StreamUtil.copy(in, bytes);
				in.close();
			}
			response.setValue(new NSHTTPURLResponse(status));
			return NSData.dataWithBytesNoCopy(bytes.toByteArray());
		} catch (IOException | RuntimeException e) {
			if (!response.hasValue()) {
				response.setValue(null);
			}
			if (error != null) {
				error.setValue(NSError.errorWithException(e));
			}
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
