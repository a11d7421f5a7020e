/*
 * Stand-in for the OpenTok video SDK (a video service that can't be had here; not the real SDK).
 * Sessions built with the same session id in this app run see each other; no audio or video is sent,
 * the views are plain coloured Views and callbacks come on the main looper.
 */
package com.opentok.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Session {
    public interface SessionListener {
        void onConnected(Session session);

        void onDisconnected(Session session);

        void onStreamReceived(Session session, Stream stream);

        void onStreamDropped(Session session, Stream stream);

        void onError(Session session, OpentokError error);
    }

    public interface SignalListener {
        void onSignalReceived(Session session, String type, String data, Connection connection);
    }

    public static class Builder {
        private final Context context;
        private final String sessionId;

        public Builder(Context context, String apiKey, String sessionId) {
            this.context = context;
            this.sessionId = sessionId;
        }

        public Session build() { return new Session(context.getApplicationContext(), sessionId); }
    }

    /** The connected sessions, by session id. */
    private static final Map<String, List<Session>> LIVE = new HashMap<>();

    private final Context app;
    private final String sessionId;
    private SessionListener sessionListener;
    private SignalListener signalListener;
    private Connection connection;
    private PublisherKit publisher;
    private final List<SubscriberKit> subscribers = new ArrayList<>();

    private Session(Context app, String sessionId) {
        this.app = app;
        this.sessionId = sessionId;
    }

    static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }

    /** The other sessions connected under this id (those left from an earlier app run are dropped). */
    private List<Session> others() {
        List<Session> live = LIVE.get(sessionId);
        List<Session> others = new ArrayList<>();
        if (live == null) return others;
        live.removeIf(s -> s.app != app);
        for (Session s : live) if (s != this) others.add(s);
        return others;
    }

    public String getSessionId() { return sessionId; }

    public Connection getConnection() { return connection; }

    public void setSessionListener(SessionListener listener) { sessionListener = listener; }

    public void setSignalListener(SignalListener listener) { signalListener = listener; }

    public void connect(String token) {
        if (connection != null) return;
        connection = new Connection();
        List<Session> others = others();
        LIVE.computeIfAbsent(sessionId, k -> new ArrayList<>()).add(this);
        post(() -> {
            if (connection != null && sessionListener != null) sessionListener.onConnected(this);
        });
        for (Session s : others) {
            if (s.publisher != null) {
                Stream stream = s.publisher.stream;
                post(() -> {
                    if (connection != null && stream.live && sessionListener != null) sessionListener.onStreamReceived(this, stream);
                });
            }
        }
    }

    public void publish(PublisherKit publisher) {
        if (connection == null || this.publisher != null) return;
        this.publisher = publisher;
        Stream stream = new Stream();
        publisher.stream = stream;
        post(() -> {
            if (publisher.listener != null) publisher.listener.onStreamCreated(publisher, stream);
        });
        for (Session s : others()) {
            post(() -> {
                if (s.connection != null && stream.live && s.sessionListener != null) s.sessionListener.onStreamReceived(s, stream);
            });
        }
    }

    public void unpublish(PublisherKit publisher) {
        if (this.publisher != publisher || publisher == null) return;
        this.publisher = null;
        Stream stream = publisher.stream;
        publisher.stream = null;
        stream.live = false;
        post(() -> {
            if (publisher.listener != null) publisher.listener.onStreamDestroyed(publisher, stream);
        });
        for (Session s : others()) {
            post(() -> {
                if (s.connection != null && s.sessionListener != null) s.sessionListener.onStreamDropped(s, stream);
            });
            for (SubscriberKit sub : new ArrayList<>(s.subscribers)) {
                if (sub.stream != stream) continue;
                s.subscribers.remove(sub);
                post(() -> {
                    if (sub.listener != null) sub.listener.onDisconnected(sub);
                });
            }
        }
    }

    public void subscribe(SubscriberKit subscriber) {
        if (connection == null || subscriber == null) return;
        subscribers.add(subscriber);
        post(() -> {
            if (subscribers.contains(subscriber) && subscriber.listener != null) subscriber.listener.onConnected(subscriber);
        });
    }

    public void unsubscribe(SubscriberKit subscriber) { subscribers.remove(subscriber); }

    public void disconnect() {
        if (connection == null) return;
        unpublish(publisher);
        subscribers.clear();
        List<Session> live = LIVE.get(sessionId);
        if (live != null) live.remove(this);
        connection = null;
        post(() -> {
            if (sessionListener != null) sessionListener.onDisconnected(this);
        });
    }

    /** Reaches every connection of the session, this one's own too. */
    public void sendSignal(String type, String data) {
        if (connection == null) return;
        Connection from = connection;
        List<Session> all = others();
        all.add(this);
        for (Session s : all) {
            post(() -> {
                if (s.connection != null && s.signalListener != null) s.signalListener.onSignalReceived(s, type, data, from);
            });
        }
    }

    public void onPause() { }

    public void onResume() { }
}
