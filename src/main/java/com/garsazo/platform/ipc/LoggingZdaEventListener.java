/*
 * Logs each ZDA callback it receives and does nothing else. Every method builds a fresh
 * EventReporter of type ZDA_API_CALLBACK and calls logStart with the callback's own name, ignoring
 * all of its arguments.
 */
package com.garsazo.platform.ipc;

import com.garsazo.common.util.EventReporter;
import com.garsazo.common.util.EventReporter.EventType;
import com.garsazo.zda.client.api.GeoLocation;
import com.garsazo.zda.client.api.Identity;
import com.garsazo.zda.client.api.ZDAEventListener;

/**
 * Holds no state, so one instance can be handed to any number of requests. Callers that need the
 * callback data must use another listener, because none of it reaches the log.
 */
public class LoggingZdaEventListener implements ZDAEventListener {

    /**
     * The counts and the data array are dropped, so the log shows that a notification arrived but
     * not what it said.
     */
    @Override
    public void onMessageNotify(int messageType, int displayableMessageCount,
                                int securedMessageCount, int announcementsCount, String[] data) {
        (new EventReporter(EventType.ZDA_API_CALLBACK)).logStart("onMessageNotify");
    }

    @Override
    public void onError(int code, String text) {
        (new EventReporter(EventType.ZDA_API_CALLBACK)).logStart("onError");
    }

    @Override
    public void onLocationUpdate(GeoLocation loc) {
        (new EventReporter(EventType.ZDA_API_CALLBACK)).logStart("onLocationUpdate");
    }

    @Override
    public void onAuthenticationComplete(String data) {
        (new EventReporter(EventType.ZDA_API_CALLBACK)).logStart("onAuthenticationComplete");
    }

    @Override
    public void onGetIdentitiesResponse(Identity[] data) {
        (new EventReporter(EventType.ZDA_API_CALLBACK)).logStart("onGetIdentitiesResponse");
    }

    @Override
    public void onXmlResponse(int errCode, String response) {
        (new EventReporter(EventType.ZDA_API_CALLBACK)).logStart("onXmlResponse");
    }

    /**
     * errCode and text are dropped, so a failed completion is logged exactly like a successful
     * one.
     */
    @Override
    public void onComplete(int errCode, String text) {
        (new EventReporter(EventType.ZDA_API_CALLBACK)).logStart("onComplete");
    }

    @Override
    public void onLocationShotResponse(GeoLocation loc) {
        (new EventReporter(EventType.ZDA_API_CALLBACK)).logStart("onLocationShotResponse");
    }

    @Override
    public void onVersionResponse(String version) {
        (new EventReporter(EventType.ZDA_API_CALLBACK)).logStart("onVersionResponse");
    }

    @Override
    public void onUpdateIdentityResponse(Identity[] data) {
        (new EventReporter(EventType.ZDA_API_CALLBACK)).logStart("onUpdateIdentityResponse");
    }
}
