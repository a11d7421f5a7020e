/*
 * Holds one chat message's text, its time as text, and whether it came from the other party, for
 * the chat adapters and the local store.
 */
package com.prilaza.tokbox.tokbox_message.message;

/** One chat message: its text, when it was written, and whether the other party wrote it. */
public class SignalMessage {
    private String messageText;
    private String mMessageDateTime;
    private boolean remote;

    /**
     * Leaves the text and time null and remote false.
     */
    public SignalMessage() {
    }

    /** A message written here. */
    public SignalMessage(String messageText, String dateTime) {
        // Local, since remote is passed as false.
        this(messageText, dateTime, false);
    }

    public SignalMessage(String messageText, String dateTime, boolean remote) {
        this.messageText = messageText;
        this.mMessageDateTime = dateTime;
        this.remote = remote;
    }

    public String getMessageText() {
        return messageText;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public String getmMessageDateTime() {
        return mMessageDateTime;
    }

    public void setmMessageDateTime(String dateTime) {
        this.mMessageDateTime = dateTime;
    }

    public boolean isRemote() {
        return remote;
    }

    public void setRemote(boolean remote) {
        this.remote = remote;
    }
}
