/*
 * Tests the support layer's Foundation-style classes as the networking code calls them:
 * property-list XML round trips and parse failures, byte buffers and their encodings, dates,
 * numbers, URLs and main-thread dispatch. Read and write calls report failures through an Out
 * holder passed last, and null is passed wherever the error isn't read. One test checks the
 * compiled classes under target/classes for any reference to java.util.Base64, a check on bytecode
 * rather than behaviour.
 */
package com.welteno.mocha;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welteno.mocha.support.Out;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.stream.Stream;

/** The support layer's public calls, as the networking code uses them. */
@RunWith(RobolectricTestRunner.class)
public class MochaTest {

    @Test
    public void propertyListWrittenIsReadBack() {
        // Mixes a nested dict, a double, both booleans, a mixed list, raw bytes and a key and a
        // value holding &, < and >, so the round trip covers nesting, every value type here and
        // XML escaping in keys and values.
        HashMap<String, Object> status = new HashMap<>();
        status.put("code", 1);
        status.put("reason", "OK & <fine>");
        HashMap<String, Object> plist = new HashMap<>();
        plist.put("status", status);
        plist.put("ratio", 0.5);
        plist.put("on", Boolean.TRUE);
        plist.put("off", Boolean.FALSE);
        plist.put("items", new ArrayList<Object>(Arrays.asList("a", 2, Boolean.FALSE)));
        plist.put("blob", NSData.dataWithBytesNoCopy(new byte[] {1, 2, 3}));
        plist.put("R&D <a>", "key escaped");

        NSData data = NSPropertyListSerialization.dataWithPropertyListFormatOptionsAndError(plist,
                NSPropertyListSerialization.NSPropertyListXMLFormat_v1_0, NSPropertyListSerialization.NSPropertyListWriteOptions.Default, null);
        @SuppressWarnings("unchecked")
        HashMap<String, Object> read = (HashMap<String, Object>) NSPropertyListSerialization.propertyListWithDataOptionsFormatAndError(data,
                NSPropertyListSerialization.NSPropertyListReadOptions.Default, NSPropertyListSerialization.NSPropertyListXMLFormat_v1_0, null);
        // Map equality with the original status shows that a small integer such as 1 comes back as
        // an Integer, not a Long.
        assertEquals(status, read.get("status"));
        assertEquals(0.5, read.get("ratio"));
        assertEquals(Boolean.TRUE, read.get("on"));
        assertEquals(Boolean.FALSE, read.get("off"));
        assertEquals(Arrays.asList("a", 2, Boolean.FALSE), read.get("items"));
        // Bytes are compared by content, since the value read back is a new NSData.
        assertArrayEquals(new byte[] {1, 2, 3}, ((NSData) read.get("blob")).bytes());
        assertEquals("key escaped", read.get("R&D <a>"));

        HashMap<String, Object> wide = new HashMap<>();
        // 1L << 40 is 1099511627776, beyond int range, so it must round trip as a Long, also
        // inside a list and when negative.
        wide.put("big", 1L << 40);
        wide.put("list", new ArrayList<Object>(Arrays.asList(-(1L << 40))));
        wide.put("when", new java.util.Date(0));
        String xml = NSPropertyListSerialization.stringWithPropertyListFormatOptionsAndError(wide,
                NSPropertyListSerialization.NSPropertyListXMLFormat_v1_0, NSPropertyListSerialization.NSPropertyListWriteOptions.Default, null);
        // new Date(0) is the epoch and must be written as UTC with a Z suffix; the XML is the
        // assertion message, so a failure shows the whole document.
        assertTrue(xml, xml.contains("<date>1970-01-01T00:00:00Z</date>"));
        @SuppressWarnings("unchecked")
        HashMap<String, Object> wideRead = (HashMap<String, Object>) NSPropertyListSerialization.propertyListWithStringOptionsFormatAndError(xml,
                NSPropertyListSerialization.NSPropertyListReadOptions.Default, NSPropertyListSerialization.NSPropertyListXMLFormat_v1_0, null);
        assertEquals(1L << 40, wideRead.get("big"));
        assertEquals(Arrays.asList(-(1L << 40)), wideRead.get("list"));

        Out<NSError> error = new Out<>();
        // An unclosed document must return null and fill the error holder.
        assertNull(NSPropertyListSerialization.propertyListWithStringOptionsFormatAndError("<plist><dict>",
                NSPropertyListSerialization.NSPropertyListReadOptions.Default, NSPropertyListSerialization.NSPropertyListXMLFormat_v1_0, error));
        assertNotNull(error.getValue());
        Out<NSError> unwrapped = new Out<>();
        // A well-formed dict without the plist root element must also be rejected, with an error
        // set.
        assertNull(NSPropertyListSerialization.propertyListWithStringOptionsFormatAndError("<dict><key>a</key><string>b</string></dict>",
                NSPropertyListSerialization.NSPropertyListReadOptions.Default, NSPropertyListSerialization.NSPropertyListXMLFormat_v1_0, unwrapped));
        assertNotNull(unwrapped.getValue());
    }

    /** The app runs from Android 5 (API 21); java.util.Base64 only came with API 26. */
    @Test
    public void supportLayerUsesNoBase64AboveTheAppsMinimumSdk() throws IOException {
        // Walks the compiled classes by a relative path, so the test must run from the module root
        // after compiling.
        try (Stream<Path> classes = Files.walk(Paths.get("target/classes/com/welteno"))) {
            for (Path path : (Iterable<Path>) classes.filter(Files::isRegularFile)::iterator) {
                // ISO-8859-1 maps each byte to one character, so the slashed internal class name
                // that class files use can be found with a plain text search.
                assertFalse(path.toString(), new String(Files.readAllBytes(path), StandardCharsets.ISO_8859_1).contains("java/util/Base64"));
            }
        }
    }

    @Test
    public void nsDataHoldsBytesAndReportsBadArguments() throws Exception {
        // The bytes of abc are 0x61 0x62 0x63, so description gives their hex 616263, base64 gives
        // YWJj, and the MD5 digest is the standard one for abc.
        NSData data = NSData.dataWithBytesNoCopy("abc".getBytes(StandardCharsets.UTF_8));
        assertEquals(3, data.length());
        assertEquals("abc", data.toString());
        assertEquals("616263", data.description());
        assertEquals("YWJj", data.base64Encoding());
        assertEquals("900150983cd24fb0d6963f7d28e17f72", data.MD5Hash());
        // Error code -1000 is for a null buffer or a zero length; -1001 is for a buffer shorter
        // than the requested length, as with a length of 3 into 1 byte.
        assertEquals(-1000, data.getBytesLength(null, 3).getCode());
        assertEquals(-1000, data.getBytesLength(new byte[3], 0).getCode());
        assertEquals(-1001, data.getBytesLength(new byte[1], 3).getCode());

        File file = File.createTempFile("nsdata", ".bin");
        assertTrue(data.writeToFileAtomically(file.getPath(), true));
        // Counts the process's open descriptors from /proc/self/fd, which exists only on Linux; 20
        // reads may leave fewer than 10 new ones, which allows for unrelated files.
        int openFiles = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 20; i++) {
            assertEquals("abc", NSData.dataWithContentsOfFile(file.getPath()).toString());
        }
        assertTrue("each read closes its file", new File("/proc/self/fd").list().length - openFiles < 10);
        // A file that doesn't exist yields null rather than an empty buffer.
        assertNull(NSData.dataWithContentsOfFile(new File(file.getParent(), "missing-nsdata").getPath()));

        NSMutableData mutable = NSMutableData.init();
        mutable.appendDataByReference(data);
        // appendDataByReference takes either an NSData or raw bytes; é is two bytes in UTF-8, so
        // the buffer now holds five bytes.
        mutable.appendDataByReference("é".getBytes(StandardCharsets.UTF_8));
        assertEquals("abcé", mutable.toString());
        byte[] e = "é".getBytes(StandardCharsets.UTF_8);
        // Calling initWithBytesAndLengthByReference on a one-byte buffer must keep that byte and
        // add the second, and toString must decode the whole content, not each chunk alone.
        NSData split = NSData.dataWithBytesNoCopy(new byte[] {e[0]}).initWithBytesAndLengthByReference(new byte[] {e[1]}, 1);
        assertEquals("a character across two chunks stays whole", "é", split.toString());
        NSMutableData withEmptyChunk = NSMutableData.init();
        // An empty chunk must add nothing to the content.
        withEmptyChunk.appendDataByReference(new byte[0]);
        withEmptyChunk.appendDataByReference("a".getBytes(StandardCharsets.UTF_8));
        assertEquals("a", withEmptyChunk.toString());
        // setLength(0) must empty the buffer.
        mutable.setLength(0);
        assertEquals(0, mutable.length());
    }

    @Test
    public void nsDateAndNsNumberCompareAndConvert() {
        NSDate now = NSDate.date();
        NSDate later = now.dateByAddingTimeInterval(60);
        // The 60-second shift is checked against 50, leaving 10 seconds of slack for test time.
        assertTrue(later.timeIntervalSinceNow() > 50);
        assertTrue(NSDate.dateWithDate(now).isEqualToDate(now));
        assertFalse(later.isEqualToDate(now));
        assertTrue(NSDate.distantPast().interval() < now.interval());
        // -1.5e9 seconds is about 47.5 years back, a date before 2001; distantPast must still be
        // earlier.
        assertTrue("before 2001 too", NSDate.distantPast().interval() < now.dateByAddingTimeInterval(-1.5e9f).interval());

        // Comparison goes by numeric value across int, long and double, so 2 is above 1.5 and a
        // long 3 equals 3.0.
        assertEquals(NSComparisonResult.NSOrderedAscending, NSNumber.numberWithInt(1).compare(NSNumber.numberWithInt(2)));
        assertEquals(NSComparisonResult.NSOrderedDescending, NSNumber.numberWithInt(2).compare(NSNumber.numberWithDouble(1.5)));
        assertEquals(NSComparisonResult.NSOrderedSame, NSNumber.numberWithLong(3).compare(new NSNumber(3.0)));
        assertEquals("true", NSNumber.numberWithBool(true).toString());
        assertEquals("A", NSNumber.numberWithChar('A').toString());
        // A float 0.1f must print as 0.1, not as its widened double 0.10000000149011612.
        assertEquals("0.1", NSNumber.numberWithFloat(0.1f).toString());
        // shortValue wraps: 70000 − 65536 = 4464.
        assertEquals(4464, NSNumber.numberWithDouble(70000.0).shortValue());
        // 0.5 counts as false, so boolValue is not a plain nonzero test.
        assertFalse(NSNumber.numberWithDouble(0.5).boolValue());
        assertTrue(NSNumber.numberWithInt(7).isEqualToNumber(NSNumber.numberWithDouble(7)));
    }

    @Test
    public void urlKeepsItsPathAndFragmentAsWritten() {
        // fullURL returns the string exactly as given, with the port, query and fragment.
        assertEquals("https://host.example:8080/a/file.json?x=1#f", NSURL.URLWithString("https://host.example:8080/a/file.json?x=1#f").fullURL());
        // resourceSpecifier is everything after the scheme and colon, with the fragment kept and
        // its percent escape left encoded.
        assertEquals("//host.example/a#b%20c", NSURL.URLWithString("https://host.example/a#b%20c").resourceSpecifier());
    }

    /**
     * Records whether mark() ran; the selector below names that method by its string.
     */
    public static class Target {
        public boolean ran;

        public void mark() {
            ran = true;
        }
    }

    @Test
    public void performingOnTheMainThreadAndWaitingFromItRunsAtOnce() {
        Target target = new Target();
        NSObject.performSelectorOnMainThreadWithObjectAndWaitUntilDone(target, new com.welteno.mocha.support.Selector("mark"), null, true);
        assertTrue(target.ran);
    }
}
