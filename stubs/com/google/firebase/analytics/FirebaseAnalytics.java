// Stand-in for Firebase analytics, which no registry here serves and whose server can't be reached.
package com.google.firebase.analytics;

import android.content.Context;

public class FirebaseAnalytics {
    public static FirebaseAnalytics getInstance(Context context) {
        // This gives a new object on every call, whereas Firebase returns one shared instance per
        // app.
        return new FirebaseAnalytics();
    }
}
