// Stand-in for the ads SDK's listener, with the one callback the app overrides.
package com.google.android.gms.ads;

/**
 * The public class also has onAdLoaded and other callbacks.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }
}
