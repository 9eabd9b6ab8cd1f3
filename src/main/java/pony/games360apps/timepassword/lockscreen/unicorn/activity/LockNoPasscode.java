/*
 * Slide-to-unlock lock screen, plus two static helpers that the passcode lock shares. One paints
 * the blurred wallpaper from MyApplication and sets the clock format; the other plays the unlock
 * feedback and finishes. onCreate sets the layout before calling the first helper, because it
 * looks up the clock view by id. The label under the slider comes from the "unock_text"
 * preference, falling back to the slide-to-unlock string.
 */
package pony.games360apps.timepassword.lockscreen.unicorn.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextClock;
import android.widget.TextView;

import pony.games360apps.timepassword.lockscreen.unicorn.util.MyApplication;
import pony.unicorn.lock.screen.games360apps.platinum.passcode.pattern.wallpaper.R;

/**
 * The lock screen without a passcode: sliding to the end unlocks it.
 */
public class LockNoPasscode extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock);
        showWallpaperAndClock(this);
        TextView unlockText = findViewById(R.id.txtUnlock);
        unlockText.setText(PreferenceManager.getDefaultSharedPreferences(this)
                .getString("unock_text", getString(R.string.slidetounlock)));
        ((SeekBar) findViewById(R.id.slideUnlock)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only a slide all the way to the end unlocks; anything short springs back.
                if (seekBar.getProgress() == seekBar.getMax()) {
                    unlock(LockNoPasscode.this);
                } else {
                    // Resetting to 0 makes the next slide start from the left; with a max of 100,
                    // letting go at 99 springs back just as letting go at 10 does.
                    seekBar.setProgress(0);
                }
            }
        });
    }

    /**
     * Shows the blurred wallpaper behind the screen and the clock in the chosen format
     * ("time_format" true is 12-hour).
     */
    static void showWallpaperAndClock(Activity activity) {
        // A window background sits behind every view of the layout, so the whole screen shows the
        // wallpaper.
        activity.getWindow().setBackgroundDrawable(
                new BitmapDrawable(activity.getResources(), MyApplication.blurredBackground));
        String format = PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean("time_format", false) ? "hh:mm a" : "HH:mm";
        TextClock clock = activity.findViewById(R.id.clock);
        // The same pattern goes into both format slots, so the preference and not the system
        // 24-hour setting decides how the clock reads: true shows 09:05 PM, false shows 21:05.
        clock.setFormat12Hour(format);
        clock.setFormat24Hour(format);
        clock.setVisibility(View.VISIBLE);
    }

    /**
     * A short tone and a short vibration, each when switched on, then the lock closes.
     */
    static void unlock(Activity activity) {
        // Sound and vibration both count as on when their keys were never written; the tone is a
        // 150 ms beep at full volume on the system stream and the vibration lasts 100 ms.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        if (preferences.getBoolean("enable_sound", true)) {
            new ToneGenerator(AudioManager.STREAM_SYSTEM, ToneGenerator.MAX_VOLUME)
                    .startTone(ToneGenerator.TONE_PROP_BEEP, 150);
        }
        if (preferences.getBoolean("enable_vibrate", true)) {
            ((Vibrator) activity.getSystemService(VIBRATOR_SERVICE)).vibrate(100);
        }
        // No result is set here; closing the activity is what uncovers the screen behind it.
        activity.finish();
    }
}
