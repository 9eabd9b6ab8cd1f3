/*
 * Robolectric tests of the settings screen, each opening it fresh and checking what a row, a
 * dialog or a permission answer does to the stored preferences and to the activities it starts.
 * Dialogs are found through the shadow's record of shown dialogs. Each click on a dialog button is
 * followed by idling the main looper, so work it posts has run before the assertions.
 */
package pony.games360apps.timepassword.lockscreen.unicorn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import pony.games360apps.timepassword.lockscreen.unicorn.activity.LockHasPasscode;
import pony.games360apps.timepassword.lockscreen.unicorn.activity.LockNoPasscode;
import pony.games360apps.timepassword.lockscreen.unicorn.activity.PaddyGetBackgroundActivity;
import pony.games360apps.timepassword.lockscreen.unicorn.activity.SettingActivity;
import pony.unicorn.lock.screen.games360apps.platinum.passcode.pattern.wallpaper.R;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    private SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private static AlertDialog shownDialog(String message) {
        // Searches every dialog shown so far, not only the latest, because opening the settings
        // shows both permission dialogs; the first whose message matches exactly is returned, and
        // no match fails the test.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && message.equals(shadowOf((AlertDialog) dialog).getMessage().toString())) {
                return (AlertDialog) dialog;
            }
        }
        throw new AssertionError("no dialog: " + message);
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling lets the click handling and anything it posted run before the caller checks
        // results.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void opensWithTheStoredValues() {
        // Only the passcode and sound keys are written; the activate and vibrate boxes show ticked
        // because those keys default to on.
        preferences.edit().putBoolean("enable_passcode", true).putBoolean("enable_sound", false).commit();
        SettingActivity activity = open();
        assertTrue(activity.findViewById(R.id.toolbar).isShown());
        assertTrue(activity.findViewById(R.id.adView).isShown());
        assertTrue(((CheckBox) activity.findViewById(R.id.cbActivate)).isChecked());
        assertTrue(((CheckBox) activity.findViewById(R.id.cbPassCode)).isChecked());
        assertFalse(((CheckBox) activity.findViewById(R.id.cbSound)).isChecked());
        assertTrue(((CheckBox) activity.findViewById(R.id.cbVibrate)).isChecked());
        // The change-passcode row follows the passcode flag: visible here, gone once the flag is
        // off.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.menuChangePass).getVisibility());
    }

    @Test
    public void overlayDialogOpensTheOverlaySettings() {
        SettingActivity activity = open();
        click(shownDialog("You need to grant access to system overlay"), DialogInterface.BUTTON_POSITIVE);
        // The overlay settings are started for a result with a package: URI naming this app, so
        // the system page opens on it.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, intent.getAction());
        assertEquals("package:" + activity.getPackageName(), intent.getDataString());
    }

    @Test
    public void phoneStateDialogRequestsAndADenialIsToasted() {
        SettingActivity activity = open();
        click(shownDialog("You need to grant access to Call Phone"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // A denial fed to the callback under request code 1 produces the toast.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Some Permission is Denied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void previewOpensTheLockThatMatchesThePasscode() {
        SettingActivity activity = open();
        activity.findViewById(R.id.menuReview).performClick();
        // The preview row reads enable_passcode at click time, so flipping the preference without
        // reopening changes the next preview.
        assertEquals(LockNoPasscode.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        preferences.edit().putBoolean("enable_passcode", true).commit();
        activity.findViewById(R.id.menuReview).performClick();
        assertEquals(LockHasPasscode.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void timeFormatDialogStoresTheChoice() {
        open().findViewById(R.id.menuTimeFormat).performClick();
        // This is an AndroidX AppCompat dialog, not the platform AlertDialog that shownDialog
        // looks for, so it is taken as the latest dialog and cast.
        ListView list = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // With time_format unset, the second entry is checked; picking the first stores true, the
        // 12-hour choice.
        assertEquals(1, list.getCheckedItemPosition());
        list.performItemClick(null, 0, 0);
        assertTrue(preferences.getBoolean("time_format", false));
    }

    @Test
    public void unlockTextDialogSavesOnlyNonEmptyText() {
        open().findViewById(R.id.menuUnlockText).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText text = dialog.findViewById(R.id.edtUnlock);
        // The field starts with the default unlock text because no unock_text key is stored.
        assertEquals("Slide to unlock", text.getText().toString());
        text.setText("");
        dialog.findViewById(R.id.btnOk).performClick();
        // An empty entry is not saved and the dialog stays open, so the key is still absent.
        assertTrue(dialog.isShowing());
        assertFalse(preferences.contains("unock_text"));
        text.setText("Swipe");
        dialog.findViewById(R.id.btnOk).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Swipe", preferences.getString("unock_text", null));
    }

    @Test
    public void soundAndVibrateRowsToggleTheirKeys() {
        SettingActivity activity = open();
        activity.findViewById(R.id.menuSound).performClick();
        activity.findViewById(R.id.menuVibrate).performClick();
        assertFalse(preferences.getBoolean("enable_sound", true));
        assertFalse(preferences.getBoolean("enable_vibrate", true));
        assertFalse(((CheckBox) activity.findViewById(R.id.cbSound)).isChecked());
        assertFalse(((CheckBox) activity.findViewById(R.id.cbVibrate)).isChecked());
    }

    @Test
    public void timeOutDialogListsTheDelaysInOrder() {
        open().findViewById(R.id.menuTimeout).performClick();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // Seven delays are listed; with no time_out stored the third is checked, and picking the
        // sixth, 1 minute, stores 60000 ms and closes the dialog.
        assertEquals(7, list.getCount());
        assertEquals("1 minute", list.getItemAtPosition(5));
        assertEquals(2, list.getCheckedItemPosition());
        list.performItemClick(null, 5, 5);
        assertEquals(60000, preferences.getLong("time_out", 0));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void rowsOpenTheirScreensAndBackCloses() {
        SettingActivity activity = open();
        activity.findViewById(R.id.menuDisableLock).performClick();
        // Each row's started intent is consumed in order, so every assertion reads the intent from
        // the click just before it.
        assertEquals("android.app.action.SET_NEW_PASSWORD", shadowOf(activity).getNextStartedActivity().getAction());
        activity.findViewById(R.id.menuShare).performClick();
        // Share goes through a chooser, so the text sits in the inner intent under EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + activity.getPackageName()));
        activity.findViewById(R.id.menuRate).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.menuLauncher).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        activity.findViewById(R.id.menuWallpaper).performClick();
        assertEquals(PaddyGetBackgroundActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
