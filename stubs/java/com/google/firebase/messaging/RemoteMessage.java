// Stand-in for Firebase's RemoteMessage: a push message read from the extras of the Intent that
// delivers it; "from" and the "google." keys are the envelope, the other strings the data.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    public static final int PRIORITY_UNKNOWN = 0;
    public static final int PRIORITY_HIGH = 1;
    public static final int PRIORITY_NORMAL = 2;

    private final Bundle mExtras;
    private final Map<String, String> mData = new HashMap<>();

    public RemoteMessage(Bundle extras) {
        mExtras = extras;
        for (String key : extras.keySet()) {
            String value = key.equals("from") || key.startsWith("google.") ? null : extras.getString(key);
            if (value != null) {
                mData.put(key, value);
            }
        }
    }

    public Map<String, String> getData() {
        return Collections.unmodifiableMap(mData);
    }

    public String getFrom() {
        return mExtras.getString("from");
    }

    public int getPriority() {
        String priority = mExtras.getString("google.priority");
        if ("high".equals(priority)) {
            return PRIORITY_HIGH;
        }
        return "normal".equals(priority) ? PRIORITY_NORMAL : PRIORITY_UNKNOWN;
    }

    public long getSentTime() {
        return mExtras.getLong("google.sent_time", 0);
    }
}
