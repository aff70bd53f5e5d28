package com.melvalin.notification;

/**
 * A message from the dealer, as the server sends it.
 */
public class Notification {

    private int mId;
    private String mMessage;

    public Notification(int id, String message) {
        mId = id;
        mMessage = message;
    }

    public int getId() {
        return mId;
    }

    public String getMessage() {
        return mMessage;
    }
}
