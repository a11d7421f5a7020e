/*
 * Stand-in for the OpenTok video SDK (a video service that can't be had here; not the real SDK).
 * Sessions built with the same session id in this app run see each other; no audio or video is sent,
 * the views are plain coloured Views and callbacks come on the main looper.
 */
package com.opentok.android;

import android.content.Context;

public class Subscriber extends SubscriberKit {
    public static class Builder {
        private final Context context;
        private final Stream stream;

        public Builder(Context context, Stream stream) {
            this.context = context;
            this.stream = stream;
        }

        public Subscriber build() { return new Subscriber(context, stream); }
    }

    private Subscriber(Context context, Stream stream) { super(context, stream); }
}
