/*
 * Wraps an android Uri parsed from a string and exposes its parts in encoded form. A missing part
 * comes back as an empty string, and a missing port as null. fullURL rebuilds a string from
 * scheme, host, port, path, query and fragment, and the minus-fragment and resource-specifier
 * forms are cut or built from the same parts.
 */
package com.welteno.mocha;

import android.net.Uri;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

public class NSURL extends NSObject {

	private final Uri uri;

	public static NSURL URLWithString(String str) {
		return new NSURL( str );
	}
	
	public static NSURL URLWithURI(URI uri) {
		return new NSURL( uri.toString() );
	}

	/**
	 * The path is parsed as given, with no scheme added, so "/tmp/a" has an empty scheme and
	 * fullURL gives ":///tmp/a".
	 */
	public static NSURL fileURLWithPath(String str) {
		return URLWithString( str );
	}
	
	/**
	 * Returns null when java.net.URL rejects the string, for example when it has no scheme.
	 */
	public URL toURL() {
		try {
			return new URL( uri.toString() );
		}
		catch (MalformedURLException ex) {
			return null;
		}
	}

	public Uri toUri() {
		return uri;
	}
	
	public String toString() {
		return uri.toString();
	}
	
	public String description() {
		return toString();
	}
	
	public String absoluteString() {
		return toString();
	}
	
	public String fragment() {
		String fragment = uri.getEncodedFragment();
		return fragment==null ? "" : fragment;
	}
	
	public String host() {
		String host = uri.getHost();
		return host==null ? "" : host;
	}
	
	public String scheme() {
		String scheme = uri.getScheme();
		return scheme==null ? "" : scheme;
	}
	
	/**
	 * Uri.getPort returns -1 when no port is given, and that case maps to null.
	 */
	public Integer port() {
		int port = uri.getPort();
		return port==-1 ? null : port;
	}

	

	public String path() {
		String encodedPath = uri.getEncodedPath();
		return encodedPath==null ? "" : encodedPath;
	}

	public String query() {
		String encodedQuery = uri.getEncodedQuery();
		return encodedQuery==null ? "" : encodedQuery;
	}

	public String fullURL() {
		StringBuilder buffer = new StringBuilder();

		buffer.append(scheme()+"://");
		
		buffer.append(host());
		
		Integer port = port();
		if (port!=null)
			buffer.append(":"+port.toString());
		
		String path = path();
		// The path is kept as it is, with or without a trailing '/'.
		if (path.length()>0) {
			buffer.append(path);
		}
		
		String query = query();
		if (query.length()>0)
			buffer.append("?"+query);

		String fragment = fragment();
		if (fragment.length()>0)
			buffer.append("#"+fragment);
		
		return buffer.toString();
	}

	public String fullURLMinusFragment() {
		String fullURL = fullURL();
		String fragment = fragment();
		if (fragment.length()>0)
			return fullURL.substring( 0, fullURL.length() - fragment.length() - 1 );
		return fullURL;
	}

	public String resourceSpecifier() {
		String ssp = uri.getEncodedSchemeSpecificPart();
		// The fragment stays encoded like the rest.
		if ( uri.getEncodedFragment() != null )
			ssp = ssp + "#" + uri.getEncodedFragment();
		return ssp==null ? "" : ssp;
	}

	private NSURL(String urlString) {
		super();
		
		uri = Uri.parse(urlString);
	}
}
