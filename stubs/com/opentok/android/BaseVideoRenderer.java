/*
 * Stand-in for the OpenTok video SDK (a video service that can't be had here; not the real SDK).
 * Sessions built with the same session id in this app run see each other; no audio or video is sent,
 * the views are plain coloured Views and callbacks come on the main looper.
 */
package com.opentok.android;

/** Styles are taken and ignored: nothing is drawn. */
public class BaseVideoRenderer {
    public static final String STYLE_VIDEO_SCALE = "STYLE_VIDEO_SCALE";
    public static final String STYLE_VIDEO_FILL = "STYLE_VIDEO_FILL";

    BaseVideoRenderer() { }

    public void setStyle(String key, String value) { }
}
