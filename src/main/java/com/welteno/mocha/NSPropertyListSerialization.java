/*
 * Reads XML property lists into HashMap, ArrayList and scalar values through a chain of SAX
 * handlers, and writes such values back as XML text. A PListHandler gets the first events. Each
 * dict or array start tag creates a DictHandler or ArrayHandler whose parent is the current
 * handler. That handler collects its children and, at its own end tag, passes the finished map or
 * list up through the parent's addChild. Read failures go to the optional Out<NSError> and give
 * null. Writing builds the whole document in a StringWriter and recurses through writeElement,
 * choosing by runtime type.
 */
package com.welteno.mocha;

import android.text.TextUtils;
import android.util.Log;

import com.welteno.mocha.support.Base64Coder;
import com.welteno.mocha.support.ChainedHandler;
import com.welteno.mocha.support.Out;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

/**
 * Reads and writes XML property lists. Parsing yields HashMap for dict, ArrayList for array,
 * String, Integer (Long beyond 32 bits), Double, Boolean and NSData. Writing accepts those plus
 * ByteBuffer, Date, Float and Long.
 */
public class NSPropertyListSerialization {

	public enum NSPropertyListReadOptions	{ Default };
	public enum NSPropertyListWriteOptions	{ Default };
	public enum NSPropertyListFormat		{ OpenStepFormat, XMLFormat_v1_0, BinaryFormat_v1_0 };
	
	public static final String NSPropertyListImmutable = "";
	public static final NSPropertyListFormat NSPropertyListXMLFormat_v1_0 = NSPropertyListFormat.XMLFormat_v1_0;
	
	/**
	 * Returns null without touching error when data is null. Otherwise it parses the NSData's
	 * stream after dropping the whitespace in front of it.
	 */
	public static Object propertyListWithDataOptionsFormatAndError(
			final NSData data, 
			NSPropertyListReadOptions options, 
			NSPropertyListFormat format, 
			Out<NSError> error) {
		
		if (data==null)
			return null;

		// The wrapper overrides only the single-byte read, so InputStream's default bulk read
		// calls it once per byte. The 8192-byte BufferedInputStream lets the parser read in blocks
		// on top of that.
		return propertyListWithStreamOptionsFormatAndError(new BufferedInputStream(new InputStream() {
			
			private boolean skippingLeadingWhitespace = true;
			private final InputStream inputStream = data.getInputStream();
			
			public int read() throws IOException {
				// XML allows nothing before the XML declaration, so bytes are skipped until the
				// first non-whitespace one, and that byte is returned. Character.isWhitespace(-1)
				// is false, so empty input returns -1 at once. For input "\n  <?xml" the first
				// call returns '<' and later calls pass straight through.
				if (skippingLeadingWhitespace) {
					int characterValue;
					do {
						characterValue = inputStream.read();
					} while (Character.isWhitespace(characterValue));
					
					// The flag is cleared after the first call, so whitespace later in the stream,
					// such as between elements, reaches the parser unchanged.
					skippingLeadingWhitespace = false;
					
					return characterValue;
				}
				else {
					return inputStream.read();
				}
			}
		}, 8192), options, format, error);
	}
	
	/**
	 * A null str throws NullPointerException from getBytes, while the NSData variant returns null
	 * instead. The text is turned into bytes with the platform default charset before parsing.
	 */
	public static Object propertyListWithStringOptionsFormatAndError(
			String str, 
			NSPropertyListReadOptions options, 
			NSPropertyListFormat format, 
			Out<NSError> error) {
		return propertyListWithStreamOptionsFormatAndError(new ByteArrayInputStream(str.getBytes()), options, format, error);
	}
	
	/**
	 * Parses the whole stream in one reader.parse call and returns the value collected under the
	 * plist element. It returns null with error set when parsing fails or no plist element
	 * appears. On success, error is left as the caller passed it.
	 */
	public static Object propertyListWithStreamOptionsFormatAndError(
			InputStream inputStream, 
			NSPropertyListReadOptions options, 
			NSPropertyListFormat format, 
			Out<NSError> error) {

		XMLReader reader;
		try {
			// Failing to create a parser is a platform problem, not bad input, so it is thrown
			// rather than reported through error.
			// The handlers match on localName, which SAX fills only with namespace processing on.
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			reader = factory.newSAXParser().getXMLReader();
		}
		catch (SAXException ex) {
			Log.e("NSPropertyListSerialization", "Unable to create default XML reader", ex);
			throw new IllegalStateException("Unable to create default XML reader", ex);
		}
		catch (ParserConfigurationException ex) {
			Log.e("NSPropertyListSerialization", "Unable to create default XML reader", ex);
			throw new IllegalStateException("Unable to create default XML reader", ex);
		}
		
		try {
			// Turning off external entities and the external DTD stops the parser from fetching
			// outside resources the document names (the plist DOCTYPE names one). If a call throws,
			// the later ones are not attempted and the reader keeps its own behaviour.
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		}
		catch (SAXException ex) {
			// Reader does not support these features; keep its defaults
		}
		
		// The InputSource names no encoding, so the parser works it out from the bytes and the XML
		// declaration.
		InputSource input = new InputSource(inputStream);
		
		// One PListHandler serves as both content and error handler. Nested handlers are chained
		// from it as dict and array elements open.
		PListHandler listHandler = new PListHandler(reader);
		
		reader.setContentHandler(listHandler);
		reader.setErrorHandler(listHandler);
		
		try {
			reader.parse(input);
		}
		catch (IOException ex) {
			// A stream failure and malformed XML are reported the same way: error receives the
			// exception and the caller receives null.
			if (error != null) 
				error.setValue(NSError.errorWithException(ex));
			return null;
		}
		catch (SAXException ex) {
			if (error != null) 
				error.setValue(NSError.errorWithException(ex));
			return null;
		}
		
		// Null when the plist element is empty. A document without a plist element is an error.
		if (listHandler.plist == null) {
			if (error != null)
				error.setValue(NSError.errorWithException(new SAXException("No plist element")));
			return null;
		}
		// For example, a plist element holding a dict with key a and integer 1 returns a HashMap
		// {a=1}.
		return listHandler.plist.root;
	}
	
	/**
	 * Shared base for the three handlers. It creates a chained handler for each nested dict or
	 * array and logs SAX problems. Subclasses decide through addChild where a finished nested map
	 * or list goes.
	 */
	private abstract static class BaseHandler extends ChainedHandler {
		
		public BaseHandler(XMLReader reader) {
			super(reader);
		}
		
		public BaseHandler(ChainedHandler handler) {
			super(handler);
		}

		public abstract void addChild(Object child);

		/**
		 * An integer element's value: an Integer, or a Long beyond 32 bits, such as the Longs this
		 * class writes. Text that is no whole number throws NumberFormatException.
		 */
		protected static Number parseInteger(String value) {
			long l = Long.parseLong(value);
			// For example, "42" gives Integer 42. "3000000000" casts to the int -1294967296, which
			// differs from the long, so it stays a Long. "1.5" or "" throws.
			return l == (int) l ? (Number) Integer.valueOf((int) l) : Long.valueOf(l);
		}

		/**
		 * The new handler gets this handler as its parent, and its endElement uses that parent to
		 * pass the finished map or list back through addChild. The subclass code after
		 * super.startElement still sees the dict or array name, which it treats as an unknown
		 * element.
		 */
		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) {
			if ("dict".equals(localName)) {
				DictHandler handler = new DictHandler(this);
				handler.startHandlingEvents();
			}
			else if ("array".equals(localName)) {
				ArrayHandler handler = new ArrayHandler(this);
				handler.startHandlingEvents();
			}
		}
		
        /**
         * These three methods only log and return; none rethrows. Whether parsing goes on after an
         * error is left to the parser.
         */
        public void warning(SAXParseException exception) throws SAXException {
    		Log.w("NSPropertyListSerialization.BaseHandler", "parse warning", exception);
        }

        public void error(SAXParseException exception) throws SAXException {
    		Log.e("NSPropertyListSerialization.BaseHandler", "parse error", exception);
        }

        public void fatalError(SAXParseException exception) throws SAXException {
    		Log.e("NSPropertyListSerialization.BaseHandler", "parse fatal error", exception);
        }
	}
	
	/**
	 * Root handler. plist stays null until a plist start tag arrives, which lets the caller tell a
	 * missing plist element from an empty one.
	 */
	private static class PListHandler extends BaseHandler {
		
		protected PList plist = null;
		
		public PListHandler(XMLReader reader) {
			super(reader);
		}
		
		public void startElement(String uri, String localName, String qName, Attributes attributes) {
			super.startElement(uri, localName, qName, attributes);
			
			if (PList.elementName.equals(localName))
				plist = new PList();
		}

		/**
		 * Only dict and array report through addChild, so a scalar directly under plist leaves
		 * root null, and so does a dict or array outside a plist element.
		 */
		public void addChild(Object child) {
			// A later dict or array directly under plist replaces the earlier root, so only the
			// last one is returned.
			if (plist != null)
				plist.root = child;
		}
	}
	
	private static class PList {
		
		public static final String elementName = "plist";

		protected Object root;
	}
	
	/**
	 * Collects the key/value pairs of one dict element into a HashMap. A scalar value is built
	 * from its element's text and stored at its end tag under the key read last. Nested dicts and
	 * arrays arrive through addChild under that same key.
	 */
	private static class DictHandler extends BaseHandler {
		
		private static final int ELEMENT_UNKNOWN = -1;
		private static final int ELEMENT_KEY = 0;
		private static final int ELEMENT_INTEGER = 1;
		private static final int ELEMENT_STRING = 2;
		private static final int ELEMENT_REAL = 3;
		private static final int ELEMENT_FALSE = 4;
		private static final int ELEMENT_TRUE = 5;
		private static final int ELEMENT_DATA = 6;
		
		/**
		 * Only the chained constructor creates dict; the reader constructor leaves it null.
		 */
		protected Dict dict;
		
		/**
		 * Replaced at each key start tag and kept across the value that follows, including a
		 * nested dict or array. That is why the key end tag does nothing.
		 */
		private StringBuilder currentKey = null;
		private StringBuilder currentValue = null;
		
		/**
		 * Set at each start tag and never reset at end tags, so text after an end tag still goes
		 * to the last builder. Whitespace between </key> and <string> is appended to currentKey,
		 * and the trim at every store removes it.
		 */
		private int element = ELEMENT_UNKNOWN;
		
		public DictHandler(XMLReader reader) {
			super(reader);
		}
		
		public DictHandler(ChainedHandler handler) {
			super(handler);
			dict = new Dict();
		}

		/**
		 * true and false create no builder because they carry no text. Any name not listed here,
		 * date included, sets ELEMENT_UNKNOWN, so its text is ignored.
		 */
		public void startElement(String uri, String localName, String qName, Attributes attributes) {
			super.startElement(uri, localName, qName, attributes);
			
			if ("key".equals(localName)) {
				currentKey = new StringBuilder();
				element = ELEMENT_KEY;
			}
			else if ("integer".equals(localName)) {
				currentValue = new StringBuilder();
				element = ELEMENT_INTEGER;
			}
			else if ("string".equals(localName)) {
				currentValue = new StringBuilder();
				element = ELEMENT_STRING;
			}
			else if ("real".equals(localName)) {
				currentValue = new StringBuilder();
				element = ELEMENT_REAL;
			}
			else if ("false".equals(localName)) {
				element = ELEMENT_FALSE;
			}
			else if ("true".equals(localName)) {
				element = ELEMENT_TRUE;
			}
			else if ("data".equals(localName)) {
				currentValue = new StringBuilder();
				element = ELEMENT_DATA;
			}
			else
				element = ELEMENT_UNKNOWN;
		}
		
        /**
         * SAX may deliver one element's text over several calls, so the text is appended rather
         * than assigned.
         */
        public void characters(char[] ch, int start, int length) throws SAXException {
      		
      		switch (element) {
			case ELEMENT_KEY:
				currentKey.append(ch, start, length);
				break;
				
			case ELEMENT_INTEGER:
			case ELEMENT_STRING:
			case ELEMENT_REAL:
			case ELEMENT_DATA:
				currentValue.append(ch, start, length);
				break;
			}
        }
        
        /**
         * Each value is stored under the trimmed current key, and a repeated key replaces the
         * earlier value because HashMap.put overwrites. A value element expects a key before it,
         * since currentKey is null until the first key start tag. Other end tags, such as date,
         * store nothing.
         */
        public void endElement(String uri, String localName, String qName) {
        	
        	if ("key".equals(localName)) {
        		
        		// Stay alive, we're still filling in keys
        	}
        	else if ("integer".equals(localName)) {
        		Number integer;
        		String value = currentValue.toString().trim();
        		
        		try {
        			// Values are trimmed first, so " 42 " reads as 42. Unparsable or out-of-range
        			// text is stored as 0 with a warning.
        			integer = parseInteger(value);
        		}
        		catch (NumberFormatException ex) {
            		Log.w("NSPropertyListSerializable.DictHandler", "A value in an integer element is not an integer: " + value, ex);
            		integer = 0;
        		}
        		
        		dict.children.put(currentKey.toString().trim(), integer);
        	}
        	else if ("real".equals(localName)) {
        		double d;
        		String value = currentValue.toString().trim();
        		
        		try {
        			d = Double.parseDouble(value);
        		}
        		catch (NumberFormatException ex) {
            		Log.w("NSPropertyListSerializable.DictHandler", "A value in a real element is not a double: " + value, ex);
            		// Unparsable real text such as "abc" is stored as 0.0 with a warning.
            		d = 0;
        		}
        		
        		dict.children.put(currentKey.toString().trim(), d);
        	}
        	else if ("string".equals(localName)) {
        		// Strings are trimmed as well, so "<string> a </string>" reads as "a".
        		dict.children.put(currentKey.toString().trim(), currentValue.toString().trim());
        	}
        	else if ("false".equals(localName)) {
        		dict.children.put(currentKey.toString().trim(), Boolean.FALSE);
        	}
        	else if ("true".equals(localName)) {
        		dict.children.put(currentKey.toString().trim(), Boolean.TRUE);
        	}
        	else if ("data".equals(localName)) {
        		// The trimmed text is decoded with Base64Coder and wrapped in NSData.
        		byte[] bytes = Base64Coder.decode(currentValue.toString().trim());
        		dict.children.put(currentKey.toString().trim(), NSData.dataWithBytesNoCopy(bytes));
        	}
        	else if (Dict.elementName.equals(localName)) {
        		// The finished map reaches the parent only when the parent is a BaseHandler. The
        		// parent stores this same HashMap object as the value.
        		if (BaseHandler.class.isAssignableFrom(mParent.getClass()))
        			((BaseHandler)mParent).addChild(dict.children);
        		
        		stopHandlingEvents();
        	}
        }

		public void addChild(Object child) {
			// Uses the key read before the nested element opened, so for
			// <key>k</key><array>…</array> the list is stored under "k".
			dict.children.put(currentKey.toString().trim(), child);
		}
	}
	
	private static class Dict {
		
		public static final String elementName = "dict";

		protected final HashMap<String, Object> children = new HashMap<String, Object>();
	}

	/**
	 * Follows the same pattern as DictHandler, but without keys. Each value element appends to an
	 * ArrayList, and nested dicts and arrays are appended through addChild at their end tags.
	 * Nested content ends before the next sibling starts, so document order is kept: integer 1, an
	 * array holding 2, then integer 3 gives [1, [2], 3].
	 */
	private static class ArrayHandler extends BaseHandler {
		
		private static final int ELEMENT_UNKNOWN = -1;
		private static final int ELEMENT_INTEGER = 0;
		private static final int ELEMENT_STRING = 1;
		private static final int ELEMENT_REAL = 2;
		private static final int ELEMENT_FALSE = 3;
		private static final int ELEMENT_TRUE = 4;
		private static final int ELEMENT_DATA = 5;
		
		protected Array array;
		
		private StringBuilder currentValue = null;
		/**
		 * Never reset at end tags, so text after one lands in the old builder, which the next
		 * start tag replaces.
		 */
		private int element = ELEMENT_UNKNOWN;
		
		public ArrayHandler(XMLReader reader) {
			super(reader);
		}
		
		public ArrayHandler(ChainedHandler handler) {
			super(handler);
			array = new Array();
		}

		public void startElement(String uri, String localName, String qName, Attributes attributes) {
			super.startElement(uri, localName, qName, attributes);
			
			if ("integer".equals(localName)) {
				currentValue = new StringBuilder();
				element = ELEMENT_INTEGER;
			}
			else if ("string".equals(localName)) {
				currentValue = new StringBuilder();
				element = ELEMENT_STRING;
			}
			else if ("real".equals(localName)) {
				currentValue = new StringBuilder();
				element = ELEMENT_REAL;
			}
			else if ("false".equals(localName)) {
				element = ELEMENT_FALSE;
			}
			else if ("true".equals(localName)) {
				element = ELEMENT_TRUE;
			}
			else if ("data".equals(localName)) {
				currentValue = new StringBuilder();
				element = ELEMENT_DATA;
			}
			else
				element = ELEMENT_UNKNOWN;
		}
		
        public void characters(char[] ch, int start, int length) throws SAXException {
      		
      		switch (element) {
			case ELEMENT_INTEGER:
			case ELEMENT_STRING:
			case ELEMENT_REAL:
			case ELEMENT_DATA:
				currentValue.append(ch, start, length);
				break;
			}
        }
        
        public void endElement(String uri, String localName, String qName) throws SAXException {
        	
        	if ("integer".equals(localName)) {
        		Number integer;
        		String value = currentValue.toString().trim();
        		
        		try {
        			integer = parseInteger(value);
        		}
        		catch (NumberFormatException ex) {
            		Log.w("NSPropertyListSerializable.ArrayHandler", "A value in an integer element is not an integer: " + value, ex);
            		integer = 0;
        		}
        		
        		// Unparsable text is appended as 0 with a warning, so the list still gets one
        		// entry per integer element.
        		array.children.add(integer);
        	}
        	else if ("string".equals(localName)) {
        		array.children.add(currentValue.toString().trim());
        	}
        	else if ("real".equals(localName)) {
        		double d;
        		String value = currentValue.toString().trim();
        		
        		try {
        			d = Double.parseDouble(value);
        		}
        		catch (NumberFormatException ex) {
            		Log.w("NSPropertyListSerializable.ArrayHandler", "A value in a real element is not a double: " + value, ex);
            		d = 0;
        		}
        		
        		array.children.add(d);
        	}
        	else if ("true".equals(localName)) {
        		array.children.add(Boolean.TRUE);
        	}
        	else if ("false".equals(localName)) {
        		array.children.add(Boolean.FALSE);
        	}
        	else if ("data".equals(localName)) {
        		byte[] bytes = Base64Coder.decode(currentValue.toString().trim());
        		array.children.add(NSData.dataWithBytesNoCopy(bytes));
        	}
        	else if (Array.elementName.equals(localName)) {
        		// Hands this same ArrayList to the parent, as DictHandler does with its map.
        		if (BaseHandler.class.isAssignableFrom(mParent.getClass()))
        			((BaseHandler)mParent).addChild(array.children);
        		
        		stopHandlingEvents();
        	}
        }

		public void addChild(Object child) {
			array.children.add(child);
		}
	}
	
	private static class Array {
		
		public static final String elementName = "array";

		protected final ArrayList<Object> children = new ArrayList<Object>();
	}
	
	/**
	 * Serializes to the XML string and returns it as UTF-8 bytes, the encoding the header
	 * declares.
	 */
	public static NSData dataWithPropertyListFormatOptionsAndError(
			Object plist, 
			NSPropertyListFormat format, 
			NSPropertyListWriteOptions options, 
			Out<NSError> error) {
		
		// Exceptions from writing, such as IllegalStateException for an unsupported type, pass
		// through to the caller, and error is not set.
		String xml = stringWithPropertyListFormatOptionsAndError(plist, format, options, error);
		
		byte[] bytes;
		try {
			bytes = xml.getBytes("UTF-8");
		}
		catch (UnsupportedEncodingException ex) {
			if (error != null)
				error.setValue(NSError.errorWithException(ex));
			return null;
		}
		
		return NSData.dataWithBytesNoCopy(bytes);
	}
	
	/**
	 * Sets error to null once the document is written. An exception while writing skips that step.
	 */
	public static String stringWithPropertyListFormatOptionsAndError(
			Object plist, 
			NSPropertyListFormat format, 
			NSPropertyListWriteOptions options, 
			Out<NSError> error) {
		
		StringWriter writer = new StringWriter();
		writePropertyList(writer, plist);
		
		if (error != null)
			error.setValue(null);
		
		return writer.getBuffer().toString();
	}
	
	private static void writePropertyList(Writer writer, Object plist) {
		try {
			// XML header
			writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n\r");
			
			// DOCTYPE header
			writer.write("<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n\r");
			
			// The plist element is written even for a null plist. The result is an empty plist
			// element, which the reader turns into null with no error.
			writer.write("<plist version=\"1.0\">");
			
			if (plist!=null)
				writeElement(writer, plist);
			
			writer.write("</plist>\n\r");
			
			writer.flush();
		}
		catch (UnsupportedEncodingException ex) {
			// UnsupportedEncodingException is an IOException, so this catch has to come before the
			// general one.
			Log.e("NSPropertyListSerialization", "IO System is reporting that UTF-8 is not supported.  This is unlikely.", ex);
			throw new IllegalStateException("IO System is reporting that UTF-8 is not supported.  This is unlikely.", ex);
		}
		catch (IOException ex) {
			Log.e("NSPropertyListSerialization", "Unable to write into the byte array", ex);
			throw new IllegalStateException("Unable to write into the byte array", ex);
		}
	}
	
	/**
	 * A null element writes nothing. HashMap and its subclasses go to writeDict, and ArrayList and
	 * its subclasses to writeArray. Any other Map or List, or any class not listed, throws
	 * IllegalStateException naming the class.
	 */
	private static void writeElement(Writer writer, Object element) throws IOException {
		if (element==null)
			return;

		// Integer and Long both become integer elements. On reading, a Long that fits in 32 bits
		// comes back as an Integer, and a Float comes back as a Double.
		if (HashMap.class.isInstance(element))
			writeDict(writer, (HashMap<String, Object>)element);
		else if (ArrayList.class.isAssignableFrom(element.getClass()))
			writeArray(writer, (ArrayList<Object>)element);
		else if (String.class.isAssignableFrom(element.getClass()))
			writeString(writer, (String)element);
		else if (ByteBuffer.class.isAssignableFrom(element.getClass()))
			writeData(writer, (ByteBuffer)element);
		else if (NSData.class.isAssignableFrom(element.getClass()))
			writeData(writer, (NSData)element);
		else if (Date.class.isAssignableFrom(element.getClass()))
			writeDate(writer, (Date)element);
		else if (Boolean.class.isAssignableFrom(element.getClass()))
			writeBoolean(writer, (Boolean)element);
		else if (Float.class.isAssignableFrom(element.getClass()))
			writeFloat(writer, (Float)element);
		else if (Double.class.isAssignableFrom(element.getClass()))
			writeDouble(writer, (Double)element);
		else if (Integer.class.isAssignableFrom(element.getClass()))
			writeInteger(writer, (Integer)element);
		else if (Long.class.isAssignableFrom(element.getClass()))
			writeLong(writer, (Long)element);
		else
			throw new IllegalStateException("Attempt to serialize a " + element.getClass().getSimpleName() + " to an NSPropertyList");
	}
	
	/**
	 * Entries with null values are left out together with their keys, and keys come out in HashMap
	 * iteration order. Keys are cast to String unchecked, so a non-String key fails with
	 * ClassCastException here. htmlEncode escapes markup characters, so "a<b" is written as
	 * "a&lt;b" and reads back as "a<b".
	 */
	private static void writeDict(Writer writer, HashMap<String, Object> dict) throws IOException {
		writer.write("<dict>");
		for (Map.Entry<String, Object> entry : dict.entrySet()) {
			if (entry.getValue()==null)
				continue;
			writer.write("<key>");
			writer.write(TextUtils.htmlEncode(entry.getKey()));
			writer.write("</key>");
			writeElement(writer, entry.getValue());
		}
		writer.write("</dict>");
	}

	private static void writeArray(Writer writer, ArrayList<Object> array) throws IOException {
		writer.write("<array>");
		for (Object element : array) {
			// Null elements are skipped, so [x, null, y] reads back as [x, y] and later indices
			// shift down by one.
			if (element==null)
				continue;
			writeElement(writer, element);
		}
		writer.write("</array>");
	}

	private static void writeString(Writer writer, String string) throws IOException {
		writer.write("<string>");
		// The reader trims strings, so " x " written here reads back as "x".
		if (string!=null)
			writer.write(TextUtils.htmlEncode(string));
		writer.write("</string>");
	}

	/**
	 * Reads from the buffer's position to its limit and moves the position to the limit, which
	 * consumes the buffer. A second write of the same buffer gives an empty data element. For
	 * position 2 and limit 6, four bytes are encoded.
	 */
	private static void writeData(Writer writer, ByteBuffer buffer) throws IOException {
		writer.write("<data>");
		if (buffer!=null) {
			byte[] bytes = new byte[buffer.remaining()];
			buffer.get(bytes);
			writer.write(Base64Coder.encode(bytes));
		}
		writer.write("</data>");
	}

	/**
	 * Copies length() bytes into a new array, then encodes them.
	 */
	private static void writeData(Writer writer, NSData data) throws IOException {
		writer.write("<data>");
		if (data!=null) {
			byte[] bytes = new byte[data.length()];
			data.getBytesLength(bytes, bytes.length);
			writer.write(Base64Coder.encode(bytes));
		}
		writer.write("</data>");
	}

	/**
	 * A new formatter is made on each call, so calls share no formatter state. Locale.US fixes the
	 * digits and calendar. The reading handlers have no date case, so a written date is skipped
	 * when read back.
	 */
	private static void writeDate(Writer writer, Date date) throws IOException {
		writer.write("<date>");
		if (date!=null) {
			// The plist form: UTC, whole seconds, with a Z.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			writer.write(format.format(date));
		}
		writer.write("</date>");
	}

	/**
	 * Uses self-closing tags with no text, the form the reader's true and false cases expect.
	 */
	private static void writeBoolean(Writer writer, Boolean bool) throws IOException {
		if (bool!=null)
			writer.write(bool.booleanValue() ? "<true/>" : "<false/>");
	}

	/**
	 * Float.toString gives "0.1" for 0.1f and "NaN" for NaN. Double.parseDouble accepts both on
	 * read and returns a Double.
	 */
	private static void writeFloat(Writer writer, Float floatValue) throws IOException {
		writer.write("<real>");
		if (floatValue!=null)
			writer.write(floatValue.toString());
		writer.write("</real>");
	}

	private static void writeDouble(Writer writer, Double doubleValue) throws IOException {
		writer.write("<real>");
		if (doubleValue!=null)
			writer.write(doubleValue.toString());
		writer.write("</real>");
	}

	private static void writeInteger(Writer writer, Integer integer) throws IOException {
		writer.write("<integer>");
		if (integer!=null)
			writer.write(integer.toString());
		writer.write("</integer>");
	}
	
	/**
	 * Written in decimal: 5L reads back as Integer 5 and 3000000000L as a Long.
	 */
	private static void writeLong(Writer writer, Long longValue) throws IOException {
		writer.write("<integer>");
		if (longValue!=null)
			writer.write(longValue.toString());
		writer.write("</integer>");
	}
}
