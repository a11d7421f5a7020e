/*
 * Stand-in for the OpenTok video SDK (a video service that can't be had here; not the real SDK).
 * Sessions built with the same session id in this app run see each other; no audio or video is sent,
 * the views are plain coloured Views and callbacks come on the main looper.
 */
package com.opentok.android;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class PublisherKit {
    public interface PublisherListener {
        void onStreamCreated(PublisherKit publisher, Stream stream);

        void onStreamDestroyed(PublisherKit publisher, Stream stream);

        void onError(PublisherKit publisher, OpentokError error);
    }

    private final BaseVideoRenderer renderer = new BaseVideoRenderer();
    private final View view;
    PublisherListener listener;
    Stream stream;

    PublisherKit(Context context) {
        view = new View(context);
        view.setBackgroundColor(Color.DKGRAY);
    }

    public void setPublisherListener(PublisherListener listener) { this.listener = listener; }

    public BaseVideoRenderer getRenderer() { return renderer; }

    public View getView() { return view; }

    public void destroy() { listener = null; }
}
