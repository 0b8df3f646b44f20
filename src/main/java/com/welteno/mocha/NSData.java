/*
 * Holds a byte sequence as an ordered list of chunks, each an array plus a count of its valid
 * leading bytes, so data read from a stream or appended by reference needs no single contiguous
 * copy. Factory methods create an empty instance and fill it through the init methods, which
 * append chunks. Every reader walks the chunk list front to back and uses only each chunk's
 * counted range. The chunk list is the only state and is shared with subclasses, which grow it
 * through the two protected add methods.
 */
package com.welteno.mocha;

import android.util.Log;

import com.welteno.mocha.support.Base64Coder;
import com.welteno.mocha.support.Globals;
import com.welteno.mocha.support.HexUtility;
import com.welteno.mocha.support.Out;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * This class corresponds to <code>NSData</code>.
 * 
 * The bytes are stored as a list of chunks.
 */
public class NSData extends NSObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Pairs an array with the count of its valid leading bytes; only data[0..length) is ever read,
	 * so the array may be longer, as with a 32 KiB stream buffer holding a shorter read.
	 */
	protected static class Chunk implements Serializable {

		private static final long serialVersionUID = 1L;

		byte[] data;

		int length;

		public Chunk(byte[] data, int length) {
			this.data = data;
			this.length = length;
		}

	}

	/**
	 * Size of the fresh buffer allocated for each stream read, so a chunk from a stream holds at
	 * most this many bytes.
	 */
	private static final int CHUNK_SIZE = 32 * 1024;

	/**
	 * Chunk order is byte order.
	 */
	protected final LinkedList<Chunk> chunks = new LinkedList<Chunk>();

	protected NSData() {

	}

	public static NSData data() {
		return new NSData();
	}

	/**
	 * Corresponds to <code>dataWithBytesNoCopy:</code>.
	 * 
	 * The source data is stored by reference.
	 */
	public static NSData dataWithBytesNoCopy(byte[] data) {
		NSData result = new NSData();
		// The whole array counts as content, and later changes to it by the caller show through.
		return result.initWithBytesAndLengthByReference(data, data.length);
	}

	public static NSData dataWithContentsOfFile(String path) {
		// Try-with-resources closes the file after reading; a missing or unreadable file gives
		// null.
		try (FileInputStream is = new FileInputStream(path)) {
			return dataWithContentsOfStream(is);
		} catch (IOException e) {
			return null;
		}
	}

	public static NSData dataWithContentsOfURL(NSURL url, Out<NSError> error) {
		if (url == null) {
			return null;
		} else {
			// The error holder must not be null, because its value is checked after the request;
			// data is returned only when no error was set.
			Out<NSURLResponse> response = new Out<NSURLResponse>();
			NSData data = NSURLConnection.sendSynchronousRequestReturningResponseAndError(
					NSURLRequest.requestWithURL(url), response, error);
			if (error.hasValue()) {
				return null;
			} else {
				return data;
			}
		}
	}

	public static NSData dataWithContentsOfStream(InputStream is) {
		NSData result = new NSData();
		return result.initWithContentsOfStream(is);
	}

	/**
	 * Corresponds to <code>initWithBytesNoCopy:length:</code>.
	 * 
	 * The data and length parameters are assigned to the NSData and will not
	 * create a copy. Be aware that this may expose any malignant changes of the
	 * caller.
	 */
	public NSData initWithBytesAndLengthByReference(byte[] data, int length) {
		addChunkByReference(new Chunk(data, length));
		return this;
	}

	private NSData initWithContentsOfStream(InputStream is) {
		while (true) {
			// A new buffer is needed on each pass because the chunk keeps a reference to it;
			// reusing one would overwrite earlier chunks.
			byte[] buf = new byte[CHUNK_SIZE];
			try {
				// For a non-empty buffer read blocks until at least one byte arrives or returns -1
				// at end, so every stored chunk is non-empty; a 70000-byte stream whose reads fill
				// the buffer gives chunks of 32768, 32768 and 4464 bytes.
				int l = is.read(buf);
				if (l == -1) {
					break;
				} else {
					addChunkByReference(new Chunk(buf, l));
				}
			} catch (IOException e) {
				Log.e("NSData", "initWithContentsOfStream failed", e);
				// A read failure discards the partly filled instance and yields null.
				return null;
			}
		}
		return this;
	}

	/**
	 * Returns a stream over the stored bytes. (Does not correspond to the Cocoa API.)
	 */
	public InputStream getInputStream() {
		return new NSDataInputStream();
	}

	/**
	 * Corresponds to <code>bytes</code>.
	 */
	public byte[] bytes() {
		byte[] buffer;
		// Zero length yields an empty array; otherwise a new array is filled, and null is returned
		// if the copy reports an error.
		int length = length();
		if (length == 0) {
			buffer = new byte[0];
		} else {
			buffer = new byte[length];
			NSError error = getBytesLength(buffer, length);
			if (error != null) {
				buffer = null;
			}
		}
		return buffer;
	}

	/**
	 * Corresponds to <code>getBytes:length:</code>.
	 */
	public NSError getBytesLength(byte[] data, int length) {
		NSError result = null;
		// An empty instance returns no error before the arguments are checked, so even a null
		// array is accepted.
		if (length() == 0) {
			return null;
		} else if (data == null) {
			HashMap<String, Object> userInfo = new HashMap<String, Object>();
			userInfo.put(Globals.kNSErrorLocalizedFailureReasonErrorKey, "The parameter data is null.");
			result = NSError.errorWithDomainCodeAndUserInfo(Globals.kMochaDomain, Globals.kNSErrorUnexpectedParameterException, userInfo);
		} else if (length <= 0) {
			HashMap<String, Object> userInfo = new HashMap<String, Object>();
			userInfo.put(Globals.kNSErrorLocalizedFailureReasonErrorKey,
					"The parameter length is less than or equal to zero.");
			result = NSError.errorWithDomainCodeAndUserInfo(Globals.kMochaDomain, Globals.kNSErrorUnexpectedParameterException, userInfo);
		} else {
			int start = 0;
			for (Chunk chunk : chunks) {
				// Each chunk gives at most the bytes still wanted: with chunks of 5 and 3 bytes
				// and length 6, the first copies 5 (start 5), the second copies 1 (start 6) and
				// the loop stops. A length beyond length() copies everything and reports no error.
				int len = Math.min(length - start, chunk.length);
				try {
					System.arraycopy(chunk.data, 0, data, start, len);
				} catch (Exception e) {
					HashMap<String, Object> userInfo = new HashMap<String, Object>();
					userInfo.put(Globals.kNSErrorLocalizedFailureReasonErrorKey, e.getMessage());
					result = NSError.errorWithDomainCodeAndUserInfo(Globals.kMochaDomain, Globals.kNSErrorUnexpectedRuntimeException, userInfo);
					break;
				}
				start += len;
				if (start >= length) {
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Corresponds to <code>MD5Hash</code>.
	 */
	public String MD5Hash() {
		return HexUtility.toHexString(MD5HashBytes());
	}

	private byte[] MD5HashBytes() {
		byte[] result = null;
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
			// Only each chunk's counted range is hashed, so the digest equals that of the flat
			// bytes.
			for (Chunk chunk : chunks) {
				digest.update(chunk.data, 0, chunk.length);
			}
			result = digest.digest();
		} catch (NoSuchAlgorithmException e) {
			Log.w("NSData", "MD5 is not available", e);
		}
		return result;
	}

	protected void addChunkByReference(Chunk chunk) {
		chunks.add(chunk);
	}

	/**
	 * If the last chunk's array has room past its length, the bytes are appended in place: a last
	 * chunk of 100 bytes in a 32768-byte array takes 200 more at positions 100 to 299 and becomes
	 * 300 long. Otherwise a new chunk sized exactly to length is added, whose array leaves no
	 * spare room for the next call.
	 */
	protected void addChunkByCopy(byte[] data, int length) {
		if (chunks.size() > 0) {
			Chunk last = chunks.getLast();
			if (last.length + length <= last.data.length) {
				System.arraycopy(data, 0, last.data, last.length, length);
				last.length += length;
				return;
			}
		}
		byte[] bs = new byte[length];
		System.arraycopy(data, 0, bs, 0, bs.length);
		chunks.add(new Chunk(bs, bs.length));
	}

	/**
	 * Corresponds to <code>length</code>.
	 */
	public int length() {
		// Sums the chunk lengths on every call, so each call costs one pass over the list.
		int l = 0;
		for (Chunk c : chunks) {
			l += c.length;
		}
		return l;
	}

	public String description() {
		StringBuilder b = new StringBuilder();
		for (Chunk c : chunks) {
			// Counted ranges are hex-encoded and joined in order, so chunk boundaries do not show
			// in the output.
			b.append(HexUtility.toHexString(c.data, 0, c.length));
		}
		return b.toString();
	}

	@Override
	public String toString() {
		// Decodes all bytes at once with the platform default charset, so a character split
		// between two chunks stays whole.
		return new String(bytes());
	}

	public boolean writeToFileAtomically(String path, boolean useAuxiliaryFile) {
		try (OutputStream fos = new FileOutputStream(path)) {
			// Writes each counted range in chunk order into a file opened for overwriting; any
			// IOException is logged and gives false.
			for (Chunk chunk : chunks) {
				fos.write(chunk.data, 0, chunk.length);
			}
			return true;
		} catch (IOException e) {
			Log.d("NSData", "Error writing to file: " + path, e);
			return false;
		}
	}

	public String base64Encoding() {
		// Flattens all bytes into one array so the encoder sees them contiguously.
		byte[] buffer = new byte[length()];
		getBytesLength(buffer, buffer.length);
		return String.valueOf(Base64Coder.encode(buffer));
	}

	/**
	 * Reads the live chunk list through its iterator, so chunks must not be added or removed while
	 * a stream is in use.
	 */
	private class NSDataInputStream extends InputStream {

		// next chunk
		private final Iterator<Chunk> iter = chunks.iterator();

		// current chunk
		private Chunk chunk;

		// next byte position within the chunk
		private int pos = 0;

		public NSDataInputStream() {

		}

		@Override
		public int read() throws IOException {
			// Empty chunks are passed over.
			while (chunk == null || pos >= chunk.length) {
				if (iter.hasNext()) {
					chunk = iter.next();
					pos = 0;
				} else {
					return -1;
				}
			}
			// Masking maps the signed byte into 0 to 255, so a stored 0xFF byte returns 255 and
			// cannot be mistaken for the end marker -1.
			return chunk.data[pos++] & 0xff;
		}

	}

}
