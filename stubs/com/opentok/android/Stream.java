/*
 * Stand-in for the OpenTok video SDK (a video service that can't be had here; not the real SDK).
 * Sessions built with the same session id in this app run see each other; no audio or video is sent,
 * the views are plain coloured Views and callbacks come on the main looper.
 */
package com.opentok.android;

import java.util.UUID;

public final class Stream {
    private final String streamId = UUID.randomUUID().toString();
    boolean live = true;

    Stream() { }

    public String getStreamId() { return streamId; }
}
