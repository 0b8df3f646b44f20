package com.welteno.analytics;

import android.util.Log;

import com.welteno.mocha.support.BacklogManager;
import com.welteno.mocha.support.BacklogRequest;
import com.welteno.mocha.support.Selector;
import com.welteno.network.DMOBackendConnection;
import com.welteno.network.DMOBackendResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Builds the signed analytics requests and keeps them in a queue until the server accepts them.
 * While posting is allowed each request is sent at once, off the calling thread; a request that
 * fails stays queued. saveQueue persists the queue to backlog files, and restoreQueue sends the
 * oldest backlog file's events again.
 */
public class DMOAnalyticsConnection {

    private static final String TAG = "DMOAnalyticsConnection";

    private DMOBackendConnection backend;
    private boolean canPost = false;
    private final List<DMOBackendResponse> queue = new ArrayList<DMOBackendResponse>();
    private final List<DMOBackendResponse> inFlight = new ArrayList<DMOBackendResponse>();

    public DMOAnalyticsConnection initWithBackendConnection(DMOBackendConnection backend) {
        this.backend = backend;
        return this;
    }

    public void setCanPost(boolean canPost) {
        this.canPost = canPost;
        if (canPost) {
            flushQueue();
        }
    }

    /** The first event of a session goes through the initial call, which also carries client_id. */
    public DMOBackendResponse analyticsStart(String eventName) {
        return post(backend.analytics().callInitialAnalyticsRemoteMethodWithParameters(eventName, new HashMap<String, Object>()));
    }

    public DMOBackendResponse analyticsEvent(String eventName) {
        return post(backend.analytics().callAnalyticsRemoteMethodWithContext(eventName, null));
    }

    public DMOBackendResponse analyticsForeground(String eventName) {
        return analyticsEvent(eventName);
    }

    public DMOBackendResponse analyticsEnd(String eventName) {
        return analyticsEvent(eventName);
    }

    /** The context is sent as the event's JSON "data". */
    public DMOBackendResponse analyticsEventWithContext(String eventName, JSONObject context) {
        return post(backend.analytics().callAnalyticsRemoteMethodWithContext(eventName,
                context != null ? context.toString() : null));
    }

    public DMOBackendResponse gameAction(JSONObject eventData) {
        return analyticsEventWithContext(DMOAnalytics.GAME_ACTION, eventData);
    }

    public DMOBackendResponse moneyAction(JSONObject eventData) {
        return analyticsEventWithContext(DMOAnalytics.MONEY_ACTION, eventData);
    }

    /** A restored event keeps the tracking info and signature it was first sent with. */
    public DMOBackendResponse sendBacklogEvent(BacklogRequest request) {
        return post(backend.analytics().callAnalyticsRemoteMethod(request.getMethodName(),
                request.getTrackingInfo(), request.getData()));
    }

    public void restoreQueue() {
        for (BacklogRequest request : BacklogManager.getInMemBacklogRequests()) {
            sendBacklogEvent(request);
        }
    }

    public void flushQueue() {
        if (!canPost) {
            return;
        }
        for (DMOBackendResponse request : snapshot()) {
            send(request);
        }
    }

    /**
     * Writes every event not yet accepted and not in flight to backlog files; events in flight
     * stay queued for requestDone to settle. Unless keepQueue is set, the saved events leave the
     * queue: they now live in the files.
     */
    public void saveQueue(boolean keepQueue) {
        ArrayList<Object> pending;
        synchronized (queue) {
            pending = new ArrayList<Object>(queue);
            pending.removeAll(inFlight);
        }
        BacklogManager.splitNPersistQs(pending);
        if (!keepQueue) {
            synchronized (queue) {
                queue.removeAll(pending);
            }
        }
    }

    /** Called on the request's thread with the parsed reply; a status code of 1 means accepted. */
    public void requestDone(DMOBackendResponse response) {
        boolean accepted = response.ok();
        synchronized (queue) {
            inFlight.remove(response);
            if (accepted) {
                queue.remove(response);
            }
        }
        if (!accepted) {
            Log.w(TAG, "Analytics event not accepted, status " + response.statusCode());
        }
    }

    private DMOBackendResponse post(DMOBackendResponse request) {
        synchronized (queue) {
            queue.add(request);
        }
        if (canPost) {
            send(request);
        }
        return request;
    }

    private void send(DMOBackendResponse request) {
        synchronized (queue) {
            if (inFlight.contains(request) || !queue.contains(request)) {
                return;
            }
            inFlight.add(request);
        }
        request.returnTargetAndAction(this, new Selector("requestDone"));
    }

    private List<DMOBackendResponse> snapshot() {
        synchronized (queue) {
            return new ArrayList<DMOBackendResponse>(queue);
        }
    }
}
