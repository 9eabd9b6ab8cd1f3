// Stand-in for Firebase messaging, which no registry here serves and whose server can't be reached.
package com.google.firebase.messaging;

public class FirebaseMessaging {
    public static FirebaseMessaging getInstance() {
        return new FirebaseMessaging();
    }

    /**
     * This does nothing here, whereas Firebase subscribes the app to the topic and returns a Task.
     */
    public void subscribeToTopic(String topic) {
    }
}
