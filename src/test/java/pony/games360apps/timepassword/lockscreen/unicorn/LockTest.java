/*
 * Robolectric tests of the lock timing in MyApplication and of the two lock screens. Each test
 * starts from a fresh application with empty preferences, so the defaults (10000 ms delay, lock
 * active, sound and vibration on, 24-hour clock) hold unless a test writes a key. Time moves only
 * through idleFor on the main looper, which runs any delayed post that falls due.
 */
package pony.games360apps.timepassword.lockscreen.unicorn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ToneGenerator;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextClock;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import pony.games360apps.timepassword.lockscreen.unicorn.activity.LockHasPasscode;
import pony.games360apps.timepassword.lockscreen.unicorn.activity.LockNoPasscode;
import pony.games360apps.timepassword.lockscreen.unicorn.activity.SettingActivity;
import pony.games360apps.timepassword.lockscreen.unicorn.util.MyApplication;
import pony.unicorn.lock.screen.games360apps.platinum.passcode.pattern.wallpaper.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockTest {

    /**
     * Built per test instance, so these fields refer to that test's application and preference
     * store.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
    private final Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);

    /** Sends a screen broadcast, lets the given time pass and returns the activity it started, if any. */
    private Intent startedAfter(String screenAction, long waitMillis) {
        app.sendBroadcast(new Intent(screenAction));
        // The clock advances by exactly waitMillis, so a lock posted for time_out runs only once
        // the total idle time reaches it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(waitMillis));
        // Gives null when nothing was started; each call consumes the intent it returns.
        return shadowOf(app).getNextStartedActivity();
    }

    private int colorOf(int drawable) {
        return BitmapFactory.decodeResource(app.getResources(), drawable).getPixel(0, 0);
    }

    @Test
    public void screenOffBringsUpTheMatchingLockAfterTheTimeOut() {
        // 9999 ms is one short of the default 10000 ms delay, so nothing has started yet; the next
        // millisecond brings the slide lock.
        assertNull(startedAfter(Intent.ACTION_SCREEN_OFF, 9999));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(LockNoPasscode.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // A zero delay runs the lock at the next idle, and the passcode flag, read only when the
        // runnable runs, now selects the passcode lock.
        preferences.edit().putLong("time_out", 0).putBoolean("enable_passcode", true).commit();
        assertEquals(LockHasPasscode.class.getName(), startedAfter(Intent.ACTION_SCREEN_OFF, 0).getComponent().getClassName());
    }

    @Test
    public void screenOnCancelsAndTheActivateRowTurnsTheLockOff() {
        // Screen-on at 5000 ms cancels the pending lock, and 10000 ms more pass beyond the
        // original 10000 ms mark with nothing started.
        assertNull(startedAfter(Intent.ACTION_SCREEN_OFF, 5000));
        assertNull(startedAfter(Intent.ACTION_SCREEN_ON, 10000));

        // Clicking the activate row stores activate_lock false, after which screen-off schedules
        // nothing.
        Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.menuActivate).performClick();
        assertFalse(preferences.getBoolean("activate_lock", true));
        assertNull(startedAfter(Intent.ACTION_SCREEN_OFF, 10000));
    }

    @Test
    public void startUpBlursTheStoredWallpaper() throws Exception {
        // The blurred corner is the mean of the 26 by 26 pixels reaching 25 right and down, so
        // matching the drawable's corner pixel holds when that area is one colour.
        assertEquals(colorOf(R.drawable.b25), MyApplication.blurredBackground.getPixel(0, 0));
        preferences.edit().putInt("background_resource_id", R.drawable.b7).commit();
        // Calling onCreate again reruns the startup so the newly stored choice is decoded and
        // blurred.
        app.onCreate();
        assertEquals(colorOf(R.drawable.b7), MyApplication.blurredBackground.getPixel(0, 0));

        File photo = new File(app.getCacheDir(), "photo.png");
        // An 8 by 8 picture is smaller than the blur window, so every pixel averages the whole
        // picture and a single colour passes through unchanged.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.CYAN);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        preferences.edit().putBoolean("background_resource_boolean", false).putString("background_uri", photo.getPath()).commit();
        app.onCreate();
        assertEquals(Color.CYAN, MyApplication.blurredBackground.getPixel(0, 0));
    }

    @Test
    public void slideLockShowsTheChoicesAndUnlocksOnlyAtTheEnd() {
        preferences.edit().putBoolean("time_format", true).putString("unock_text", "Go").commit();
        LockNoPasscode lock = Robolectric.buildActivity(LockNoPasscode.class).setup().get();
        assertSame(MyApplication.blurredBackground, ((BitmapDrawable) lock.getWindow().getDecorView().getBackground()).getBitmap());
        assertEquals("hh:mm a", ((TextClock) lock.findViewById(R.id.clock)).getFormat12Hour());
        assertEquals("Go", ((TextView) lock.findViewById(R.id.txtUnlock)).getText().toString());

        SeekBar slider = lock.findViewById(R.id.slideUnlock);
        // Half the maximum is short of the end, so the release resets the slider to 0 and the
        // activity stays.
        slider.setProgress(slider.getMax() / 2);
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        assertFalse(lock.isFinishing());
        assertEquals(0, slider.getProgress());

        slider.setProgress(slider.getMax());
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        assertTrue(lock.isFinishing());
        // With tone and vibration on by default, one beep is recorded and the vibrator is running.
        assertEquals(ToneGenerator.TONE_PROP_BEEP, ShadowToneGenerator.getPlayedTones().get(0).type());
        assertTrue(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void passcodeLockTakesOnlyTheStoredPasscode() {
        // Sound keeps its default on while vibration is turned off, which the end checks as one
        // tone and no vibration.
        preferences.edit().putString("passcode", "1234").putBoolean("enable_vibrate", false).commit();
        Activity lock = Robolectric.buildActivity(LockHasPasscode.class).setup().get();
        TextClock clock = lock.findViewById(R.id.clock);
        assertTrue(clock.isShown());
        assertEquals("HH:mm", clock.getFormat24Hour());
        EditText pass = lock.findViewById(R.id.edtPass);

        pass.setText("0000");
        lock.findViewById(R.id.btnOk).performClick();
        assertEquals("Wrong passcode", ShadowToast.getTextOfLatestToast());
        // The passcode lock ignores Back, so the activity is still not finishing.
        lock.onBackPressed();
        assertFalse(lock.isFinishing());

        pass.setText("1234");
        lock.findViewById(R.id.btnOk).performClick();
        assertTrue(lock.isFinishing());
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
        assertFalse(shadowOf(vibrator).isVibrating());
    }
}
