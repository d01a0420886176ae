// Stand-in for Firebase Cloud Messaging (firebase-messaging): a received message read from its Bundle (sender, type, data pairs, notification body).
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private static final String KEY_FROM = "from";
    private static final String KEY_TO = "google.to";
    private static final String KEY_MESSAGE_TYPE = "message_type";
    private static final String KEY_COLLAPSE_KEY = "collapse_key";
    private static final String KEY_NOTIFICATION_BODY = "gcm.notification.body";

    private final Bundle mBundle;

    public RemoteMessage(Bundle bundle) { mBundle = new Bundle(bundle); }

    public String getFrom() { return mBundle.getString(KEY_FROM); }

    public String getMessageType() { return mBundle.getString(KEY_MESSAGE_TYPE); }

    /** The data pairs: every string entry except the sender, type, collapse key and google./gcm. entries. */
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : mBundle.keySet()) {
            Object value = mBundle.get(key);
            if (!(value instanceof String)) continue;
            if (key.startsWith("google.") || key.startsWith("gcm.") || key.equals(KEY_FROM)
                    || key.equals(KEY_MESSAGE_TYPE) || key.equals(KEY_COLLAPSE_KEY)) continue;
            data.put(key, (String) value);
        }
        return data;
    }

    /** Null unless the message has a notification part. */
    public Notification getNotification() {
        return mBundle.containsKey(KEY_NOTIFICATION_BODY) ? new Notification(mBundle.getString(KEY_NOTIFICATION_BODY)) : null;
    }

    public static class Notification {
        private final String mBody;

        Notification(String body) { mBody = body; }

        public String getBody() { return mBody; }
    }

    /** Builds a message addressed to the given receiver, e.g. for a test. */
    public static class Builder {
        private final Bundle mBundle = new Bundle();

        /**
         * An empty receiver is kept here; the SDK's Builder throws IllegalArgumentException for
         * it.
         */
        public Builder(String to) { mBundle.putString(KEY_TO, to); }

        public Builder addData(String key, String value) { mBundle.putString(key, value); return this; }

        public Builder setMessageType(String messageType) { mBundle.putString(KEY_MESSAGE_TYPE, messageType); return this; }

        public RemoteMessage build() { return new RemoteMessage(mBundle); }
    }
}
