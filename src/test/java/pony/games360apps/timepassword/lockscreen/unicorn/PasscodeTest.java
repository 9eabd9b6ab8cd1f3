/*
 * Robolectric tests of the passcode round trips between the settings screen and the passcode
 * screens. The settings start a screen for a result. The answer helper plays that screen and then
 * does the system's part of returning its result, so each test checks what the settings store and
 * show afterwards.
 */
package pony.games360apps.timepassword.lockscreen.unicorn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import pony.games360apps.timepassword.lockscreen.unicorn.activity.ChangePassCodeActivity;
import pony.games360apps.timepassword.lockscreen.unicorn.activity.DisablePass;
import pony.games360apps.timepassword.lockscreen.unicorn.activity.SettingActivity;
import pony.unicorn.lock.screen.games360apps.platinum.passcode.pattern.wallpaper.R;

@RunWith(RobolectricTestRunner.class)
public class PasscodeTest {

    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /**
     * Opens the screen that the settings started for a result, types the passcode and presses OK;
     * whatever it returns is handed back to the settings.
     */
    private static Activity answer(SettingActivity settings, Class<? extends Activity> expected, int requestCode, String typed) {
        // Takes the oldest pending start-for-result, checks which screen and request code the
        // settings asked for, then builds that screen from the same intent.
        ShadowActivity.IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(expected.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        Activity screen = Robolectric.buildActivity(expected, started.intent).setup().get();
        ((EditText) screen.findViewById(R.id.edtPass)).setText(typed);
        screen.findViewById(R.id.btnOk).performClick();
        // Only a finished screen has a result to deliver; a refused entry leaves it open and the
        // settings get nothing.
        if (screen.isFinishing()) {
            // The result intent is null from DisablePass, which sets RESULT_OK without data, and
            // carries the "result" extra from ChangePassCodeActivity.
            shadowOf(settings).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        }
        return screen;
    }

    private SettingActivity openWithPasscode(String passcode) {
        // Written before the settings open, so they read this state when they are created.
        preferences.edit().putBoolean("enable_passcode", true).putString("passcode", passcode).commit();
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @Test
    public void turningThePasscodeOnStoresIt() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.menuPass).performClick();
        // With no passcode on, the passcode row asks for a new one under request code 1243.
        answer(settings, ChangePassCodeActivity.class, 1243, "1234");
        assertEquals("1234", preferences.getString("passcode", null));
        assertTrue(preferences.getBoolean("enable_passcode", false));
        assertTrue(((CheckBox) settings.findViewById(R.id.cbPassCode)).isChecked());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.menuChangePass).getVisibility());
    }

    @Test
    public void turningThePasscodeOffNeedsTheCurrentOne() {
        SettingActivity settings = openWithPasscode("1234");
        settings.findViewById(R.id.menuPass).performClick();
        // With a passcode on, the same row instead asks for the current one through DisablePass,
        // under request code 1213.
        answer(settings, DisablePass.class, 1213, "1234");
        assertFalse(preferences.getBoolean("enable_passcode", true));
        assertFalse(((CheckBox) settings.findViewById(R.id.cbPassCode)).isChecked());
        assertEquals(View.GONE, settings.findViewById(R.id.menuChangePass).getVisibility());
    }

    @Test
    public void changingThePasscodeReplacesIt() {
        SettingActivity settings = openWithPasscode("1234");
        settings.findViewById(R.id.menuChangePass).performClick();
        // Changing takes two steps: the current passcode must pass DisablePass under request code
        // 1276, and only its RESULT_OK makes the settings ask for the new one.
        answer(settings, DisablePass.class, 1276, "1234");
        answer(settings, ChangePassCodeActivity.class, 1243, "5678");
        assertEquals("5678", preferences.getString("passcode", null));
        assertTrue(preferences.getBoolean("enable_passcode", false));
    }

    @Test
    public void emptyAndWrongPasscodesAreRefusedAndBackLeavesTheSettings() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.menuPass).performClick();
        // An empty entry keeps the screen open and only toasts.
        assertFalse(answer(settings, ChangePassCodeActivity.class, 1243, "").isFinishing());
        assertEquals("Enter a passcode", ShadowToast.getTextOfLatestToast());

        settings = openWithPasscode("1234");
        settings.findViewById(R.id.menuPass).performClick();
        Activity disable = answer(settings, DisablePass.class, 1213, "9999");
        assertFalse(disable.isFinishing());
        assertEquals("Wrong passcode", ShadowToast.getTextOfLatestToast());
        // Back on DisablePass takes the platform default, which finishes with RESULT_CANCELED; the
        // result is delivered by hand because answer did not forward it.
        disable.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(disable).getResultCode());
        shadowOf(settings).receiveResult(disable.getIntent(), Activity.RESULT_CANCELED, null);
        // A canceled check leaves the passcode on and its checkbox ticked.
        assertTrue(preferences.getBoolean("enable_passcode", false));
        assertTrue(((CheckBox) settings.findViewById(R.id.cbPassCode)).isChecked());
    }
}
