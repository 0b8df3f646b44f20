/*
 * Drives the app's analytics against the shared local server and checks the form fields that
 * arrive there. Sends run on background threads, so awaitEvent polls server.events() until a
 * validly signed event of the wanted method shows up; received counts events per method, and
 * copies counts events sharing one api_sig, which catches a repeated send. The tests cover
 * lifecycle events, an experience event, events persisted with posting off, events a refusing or
 * absent server leaves in the backlog, and the raw bytes of a multipart upload.
 */
package com.priralin.apps.scan_latam_an;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.priralin.apps.scan_latam_an.activities.MainActivity;
import com.priralin.apps.scan_latam_an.activities.ScanActivity;
import com.welteno.analytics.DMOAnalytics;
import com.welteno.analytics.DMOAnalyticsConnection;
import com.welteno.analytics.DMOAnalyticsService;
import com.welteno.analytics.DMOAnalyticsSysInfo;
import com.welteno.mocha.NSURL;
import com.welteno.mocha.support.BacklogManager;
import com.welteno.network.DMOBackendConnection;
import com.welteno.network.DMOBackendResponse;
import com.sun.net.httpserver.HttpServer;

import localserver.LocalServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Analytics events as signed POSTs, their replies, and the backlog. */
public class AnalyticsTest extends AppTest {

    /** Waits for the server to have a validly signed event of this method, and returns it. */
    private static LocalServer.Event awaitEvent(String method) throws InterruptedException {
        return awaitEvent(method, "");
    }

    /** The same, for an event whose data holds the given text. */
    private static LocalServer.Event awaitEvent(String method, String data) throws InterruptedException {
        // Up to 100 rounds of 50 ms, about 5 s; String.valueOf makes a missing data field the text
        // "null" instead of throwing.
        for (int i = 0; i < 100; i++) {
            for (LocalServer.Event event : server.events()) {
                if (method.equals(event.fields.get("method")) && event.signatureValid
                        && String.valueOf(event.fields.get("data")).contains(data)) {
                    return event;
                }
            }
            Thread.sleep(50);
        }
        // On timeout, every event's fields and signature flag go into the message, showing what
        // did arrive.
        StringBuilder seen = new StringBuilder();
        for (LocalServer.Event event : server.events()) {
            seen.append(event.fields).append(event.signatureValid).append('\n');
        }
        throw new AssertionError("no signed " + method + " event reached the server; it had:\n" + seen);
    }

    private static int received(String method) {
        int count = 0;
        for (LocalServer.Event event : server.events()) {
            count += method.equals(event.fields.get("method")) ? 1 : 0;
        }
        return count;
    }

    /** How many times this very event (same signature) reached the server. */
    private static int copies(LocalServer.Event sent) {
        int count = 0;
        for (LocalServer.Event event : server.events()) {
            // Events with the same api_sig count as copies of one send.
            count += sent.fields.get("api_sig").equals(event.fields.get("api_sig")) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void appStartForegroundBackgroundAndEndReachTheServerSignedOnce() throws InterruptedException {
        // Creating and starting the analytics service leads to APP_START, which must carry the
        // app's key and package name.
        ServiceController<DMOAnalyticsService> service = Robolectric.buildService(DMOAnalyticsService.class).create().startCommand(0, 1);
        LocalServer.Event start = awaitEvent(DMOAnalytics.APP_START);
        assertEquals("scan-latam-key", start.fields.get("api_key"));
        assertEquals(app().getPackageName(), start.fields.get("bundle_id"));

        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // Pausing and stopping the only activity puts the app in the background; starting it again
        // brings the foreground event.
        home.pause().stop();
        LocalServer.Event background = awaitEvent(DMOAnalytics.APP_BACKGROUND);
        assertFalse("the an_id set after the start reaches later events", background.fields.get("an_id").isEmpty());
        assertEquals(String.valueOf(DMOAnalyticsSysInfo.isLatException), background.fields.get("ISLAT"));
        home.start();
        awaitEvent(DMOAnalytics.APP_FOREGROUND);
        service.destroy();
        awaitEvent(DMOAnalytics.APP_END);
        // The pause gives any resend time to reach the server before copies are counted.
        Thread.sleep(300);
        assertEquals(1, copies(start));
        assertEquals("the background event is not replayed from the backlog", 1, copies(background));
    }

    @Test
    public void startingAnExperienceSendsExperienceDetected() throws InterruptedException {
        grantCamera();
        launch(new Intent(app(), ScanActivity.class).putExtra("disneyscan.experience.id", "poster-360")
                .putExtra("disneyscan.experience.source", "History"));
        awaitEvent("EXPERIENCE_DETECTED", "\"experience_id\":\"poster-360\"");
    }

    @Test
    public void eventsQueuedWhilePostingIsOffArePersistedAndSentAfterARestore() throws InterruptedException {
        runStartedServices();
        DMOAnalytics analytics = DMOAnalytics.sharedAnalyticsManager();
        // With network use off the event only queues; persisting writes the queue as one backlog
        // file, and 300 ms later nothing has been posted.
        analytics.setCanUseNetwork(false);
        analytics.logEvent("offline_event");
        analytics.persistAnalyticsQueue();
        assertEquals(1, BacklogManager.countFilesInAnalyticsDir());
        Thread.sleep(300);
        assertEquals(0, received("offline_event"));

        analytics.setCanUseNetwork(true);
        // Re-enabling and flushing sends the backlog and removes its file.
        analytics.flushAnalyticsQueue();
        awaitEvent("offline_event");
        assertEquals(0, BacklogManager.countFilesInAnalyticsDir());
        // The longer wait gives a second copy time to arrive before the count of one is checked.
        Thread.sleep(1500);
        assertEquals(1, received("offline_event"));
        analytics.persistAnalyticsQueue();
        assertEquals("the accepted reply emptied the queue", 0, BacklogManager.countFilesInAnalyticsDir());
    }

    @Test
    public void aFailingStatusOrADownServerKeepsTheEventForTheBacklog() throws Exception {
        runStartedServices();
        // Registering the key with another secret makes the server refuse the app's requests; the
        // finally puts the right secret back, since the server is shared across tests.
        server.addApp("scan-latam-key", "not-the-app-secret");
        try {
            DMOAnalytics.sharedAnalyticsManager().logEvent("refused_event");
            // Waits up to about 5 s for the attempt to reach the server, then 300 ms for the
            // refusal to be handled.
            for (int i = 0; i < 100 && received("refused_event") == 0; i++) {
                Thread.sleep(50);
            }
            Thread.sleep(300);
        } finally {
            server.addApp("scan-latam-key", "scan-latam-secret");
        }
        // The refused event stays queued, so persisting gives one backlog file.
        DMOAnalytics.sharedAnalyticsManager().persistAnalyticsQueue();
        assertEquals(1, BacklogManager.countFilesInAnalyticsDir());

        // A server stopped right after it starts leaves an address where nothing answers.
        LocalServer down = new LocalServer(null);
        down.stop();
        DMOBackendConnection backend = new DMOBackendConnection().initWithURLKeyAndSecret(
                NSURL.URLWithString(down.analyticsHost()), "scan-latam-key", "scan-latam-secret");
        DMOAnalyticsConnection connection = new DMOAnalyticsConnection().initWithBackendConnection(backend);
        connection.setCanPost(true);
        connection.analyticsEvent("lost_event");
        Thread.sleep(500);
        // After the failed post the connection persists its own queue, giving a second file.
        connection.saveQueue(false);
        assertEquals(2, BacklogManager.countFilesInAnalyticsDir());
        List<String> methods = new ArrayList<>();
        for (Object request : BacklogManager.getInMemBacklogRequests()) {
            methods.add(((com.welteno.mocha.support.BacklogRequest) request).getMethodName());
        }
        assertTrue(methods.contains("refused_event") || methods.contains("lost_event"));
    }

    @Test
    public void uploadedBytesArriveAsTheyAreAndNoReplyGivesNoStatusOrContent() throws IOException {
        runStartedServices();
        final ByteArrayOutputStream received = new ByteArrayOutputStream();
        // Port 0 lets the system pick a free port; the handler keeps the whole body and answers
        // 204 with length -1, meaning no response body.
        HttpServer raw = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        raw.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(received);
            }
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        raw.start();
        DMOBackendConnection backend = new DMOBackendConnection().initWithURLKeyAndSecret(
                NSURL.URLWithString("http://127.0.0.1:" + raw.getAddress().getPort()), "scan-latam-key", "scan-latam-secret");
        // The bytes include zero and values above 0x7F, which any text conversion along the way
        // would alter.
        byte[] photo = {(byte) 0xFF, (byte) 0xD8, 0, (byte) 0x80, 'A'};
        HashMap<String, Object> parts = new HashMap<>();
        parts.put("photo", ByteBuffer.wrap(photo));
        parts.put("name", "Niño");
        new DMOBackendResponse().initWithConnectionAndPOSTDictionary(backend, parts).response();
        raw.stop(0);
        // ISO-8859-1 maps each byte to one char, so the photo's bytes must appear unchanged
        // between its part headers' blank line and the next boundary.
        String body = new String(received.toByteArray(), StandardCharsets.ISO_8859_1);
        assertTrue(body, body.contains("\r\n\r\n" + new String(photo, StandardCharsets.ISO_8859_1) + "\r\n--"));
        // Read as UTF-8 the name must appear intact, so the text part is sent UTF-8 encoded.
        assertTrue(new String(received.toByteArray(), StandardCharsets.UTF_8).contains("\r\n\r\nNiño\r\n"));

        // The raw server is stopped, so this request gets no reply and both status text and
        // content stay null.
        DMOBackendResponse unanswered = new DMOBackendResponse().initWithConnectionAndPOSTDictionary(backend, parts);
        assertEquals(null, unanswered.statusText());
        assertEquals(null, unanswered.content());
    }
}
