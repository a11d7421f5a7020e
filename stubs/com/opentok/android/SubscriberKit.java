/*
 * Stand-in for the OpenTok video SDK (a video service that can't be had here; not the real SDK).
 * Sessions built with the same session id in this app run see each other; no audio or video is sent,
 * the views are plain coloured Views and callbacks come on the main looper.
 */
package com.opentok.android;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class SubscriberKit {
    public interface SubscriberListener {
        void onConnected(SubscriberKit subscriber);

        void onDisconnected(SubscriberKit subscriber);

        void onError(SubscriberKit subscriber, OpentokError error);
    }

    private final BaseVideoRenderer renderer = new BaseVideoRenderer();
    private final View view;
    final Stream stream;
    SubscriberListener listener;

    SubscriberKit(Context context, Stream stream) {
        this.stream = stream;
        view = new View(context);
        view.setBackgroundColor(Color.BLACK);
    }

    public Stream getStream() { return stream; }

    public void setSubscriberListener(SubscriberListener listener) { this.listener = listener; }

    public BaseVideoRenderer getRenderer() { return renderer; }

    public View getView() { return view; }

    /** Like the SDK, tells the listener when the subscriber is gone. */
    public void destroy() {
        SubscriberListener gone = listener;
        listener = null;
        if (gone != null) Session.post(() -> gone.onDisconnected(this));
    }
}
