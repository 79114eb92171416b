// Stand-in for Firebase's FirebaseMessaging: no push server here, so it only keeps the topics the
// app subscribed to, where a run can read them.
package com.google.firebase.messaging;

import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final Set<String> mTopics = new LinkedHashSet<>();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void subscribeToTopic(String topic) {
        // Any name is kept in this stub, while the real FirebaseMessaging rejects an invalid topic
        // name with IllegalArgumentException.
        mTopics.add(topic);
    }

    public void unsubscribeFromTopic(String topic) {
        mTopics.remove(topic);
    }

    public Set<String> getTopics() {
        return new LinkedHashSet<>(mTopics);
    }
}
