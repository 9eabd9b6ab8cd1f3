/*
 * Static helpers that hand work to other apps through intents: one shares the store page of a
 * package as plain text through a chooser, the other opens any URL with whatever app handles
 * viewing it.
 */
package pony.games360apps.timepassword.lockscreen.unicorn.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AppUtils {

    /**
     * Opens a share chooser whose text is the store link of the given package.
     */
    public static void shareApp(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + packageName);
        context.startActivity(Intent.createChooser(intent, "Share via"));
    }

    public static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
