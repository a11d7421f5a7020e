/*
 * Stand-in for the OpenTok video SDK (a video service that can't be had here; not the real SDK).
 * Sessions built with the same session id in this app run see each other; no audio or video is sent,
 * the views are plain coloured Views and callbacks come on the main looper.
 */
package com.opentok.android;

public class OpentokError {
    public enum ErrorDomain { SessionErrorDomain, PublisherErrorDomain, SubscriberErrorDomain }

    private final ErrorDomain errorDomain;
    private final int errorCode;
    private final String message;

    OpentokError(ErrorDomain errorDomain, int errorCode, String message) {
        this.errorDomain = errorDomain;
        this.errorCode = errorCode;
        this.message = message;
    }

    public ErrorDomain getErrorDomain() { return errorDomain; }

    public int getErrorCode() { return errorCode; }

    public String getMessage() { return message; }
}
