// Stand-in for a Firebase message: the sender address and the data payload; built with RemoteMessage.Builder.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class RemoteMessage {
    private final String from;
    private final Map<String, String> data;

    private RemoteMessage(String from, Map<String, String> data) {
        this.from = from;
        this.data = Collections.unmodifiableMap(new LinkedHashMap<>(data));
    }

    /** The address the message was built with. */
    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    /** Messages made by the Builder are data messages: they carry no notification part. */
    public Notification getNotification() {
        return null;
    }

    public static class Notification {
        private Notification() {
        }
    }

    public static class Builder {
        private final String to;
        private final Map<String, String> data = new LinkedHashMap<>();

        public Builder(String to) {
            if (to == null || to.isEmpty()) {
                throw new IllegalArgumentException("Invalid to: " + to);
            }
            this.to = to;
        }

        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        public Builder setData(Map<String, String> data) {
            this.data.clear();
            this.data.putAll(data);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(to, data);
        }
    }
}
