/*
 * Prepares the blurred wallpaper once at process start and keeps it in a static field for the lock
 * screens to read. It then listens for screen broadcasts: every one cancels a pending lock, and
 * screen off schedules a new one on the main thread after the stored delay. Which lock opens is
 * decided only when the delay ends, from the passcode setting at that moment.
 */
package pony.games360apps.timepassword.lockscreen.unicorn.util;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import pony.games360apps.timepassword.lockscreen.unicorn.activity.LockHasPasscode;
import pony.games360apps.timepassword.lockscreen.unicorn.activity.LockNoPasscode;
import pony.unicorn.lock.screen.games360apps.platinum.passcode.pattern.wallpaper.R;

public class MyApplication extends Application {

    /** The blurred wallpaper that the lock screens show. */
    public static Bitmap blurredBackground;

    private SharedPreferences preferences;
    /**
     * Bound to the main looper so the delayed start and its cancellation happen on the UI thread,
     * and removeCallbacks finds the same posted runnable.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable showLock = new Runnable() {
        @Override
        public void run() {
            Class<?> lock = preferences.getBoolean("enable_passcode", false) ? LockHasPasscode.class : LockNoPasscode.class;
            // NEW_TASK is needed because an Application context has no task of its own to start an
            // activity into.
            startActivity(new Intent(MyApplication.this, lock).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The flag defaults to true, so a fresh install decodes the bundled drawable b25 unless
        // another resource id is stored; false switches to the file path saved under
        // background_uri.
        Bitmap back = preferences.getBoolean("background_resource_boolean", true)
                ? BitmapFactory.decodeResource(getResources(), preferences.getInt("background_resource_id", R.drawable.b25))
                : BitmapFactory.decodeFile(preferences.getString("background_uri", ""));
        // A picked picture that is gone leaves the lock screens without a wallpaper.
        if (back != null) {
            // Radius 25 makes each output pixel the mean of up to 51 by 51 source pixels; when
            // decoding fails, any earlier blurred picture stays in place.
            blurredBackground = BitmapBlur.blur(this, back, 25);
        }

        // The screen turning off brings the lock up after time_out ms; turning on before then
        // cancels it.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Cancelling first means repeated screen-off events restart the countdown rather
                // than stacking. With the default 10000 ms, turning the screen off at 0 and on at
                // 4000 leaves nothing scheduled.
                handler.removeCallbacks(showLock);
                if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()) && preferences.getBoolean("activate_lock", true)) {
                    handler.postDelayed(showLock, preferences.getLong("time_out", 10000));
                }
            }
        }, filter);
    }
}
