// Stand-in for the ads SDK, which no registry here serves and whose server can't be reached.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /**
     * This does nothing here, whereas the SDK starts up with the given app id.
     */
    public static void initialize(Context context, String appId) {
    }
}
