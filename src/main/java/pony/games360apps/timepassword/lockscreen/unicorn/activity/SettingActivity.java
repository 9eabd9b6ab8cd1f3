/*
 * Runs the lock screen's settings screen. Each menu row's click goes through one onClick switch,
 * which either flips a boolean in the default SharedPreferences, opens a choice or text dialog, or
 * starts another activity. All handlers share the preferences object and editor created in
 * onCreate, so onCreate must run before any handler. Passcode changes are a chain of activity
 * results: DisablePass (request codes 1276 or 1213) and ChangePassCodeActivity (1243) report back
 * to onActivityResult, which updates the stored passcode, the checkbox and the change-passcode
 * row. On start the screen also asks for overlay and phone-state access and loads a banner ad and
 * an interstitial ad.
 */
package pony.games360apps.timepassword.lockscreen.unicorn.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pony.games360apps.timepassword.lockscreen.unicorn.util.AppUtils;
import pony.unicorn.lock.screen.games360apps.platinum.passcode.pattern.wallpaper.R;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener {
    private RelativeLayout unlockTextLayout, soundLayout, vibrateLayout, disableLockLayout, timeoutLayout;
    private CheckBox activateCheckBox, passCodeCheckBox, soundCheckBox, vibrateCheckBox;
    private SharedPreferences preferences;
    private Toolbar toolbar;
    /**
     * Request code for the system overlay settings screen; onActivityResult has no case for it, so
     * that result falls to the default branch and changes nothing.
     */
    public static int overlayRequestCode = 1234;
    /**
     * Readable labels shown in the permission dialog, such as "Call Phone", not permission names.
     */
    List<String> deniedPermissions;
    /**
     * Manifest permission names that are not yet granted; this array is what requestPermissions
     * receives.
     */
    List<String> requiredPermissions;
    private SharedPreferences.Editor editor;
    private RelativeLayout activateLayout, reviewLayout, shareLayout, rateLayout, launcherLayout, passLayout, changePassLayout, timeFormatLayout, wallpaperLayout;
    /**
     * Declared final so onRequestPermissionsResult can use it as a case label.
     */
    private final int permissionRequestCode = 1;
    AlertDialog.Builder overlayDialogBuilder;
    AlertDialog.Builder permissionDialogBuilder;
    private AdView adView;
    private AdRequest testAdRequest;
    private InterstitialAd interstitialAd;
    private AdRequest adRequest;

    /**
     * The lists are built here, before onCreate, and are never cleared, so they keep whatever
     * earlier calls on this instance added.
     */
    public SettingActivity() {
        deniedPermissions = new ArrayList<>();
        requiredPermissions = new ArrayList<>();

    }

    /**
     * Adds the permission to the list whenever it is not granted. Returns false only when it is
     * not granted and Android says no rationale should be shown, which is the case on the first
     * request or after "don't ask again". Returns true both when it is granted and when a
     * rationale is due.
     */
    private boolean checkPermission(List<String> permissions, String permission) {

        if (ContextCompat.checkSelfPermission(getApplicationContext(), permission) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(permission);
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) return false;
        }
        return true;

    }

    /**
     * Builds a fresh request on every call; interstitialAd must already exist, so onCreate creates
     * it before the first call.
     */
    private void loadInterstitialAd() {
        adRequest = new AdRequest.Builder()
                .addTestDevice("Test_Here")
                .build();

        interstitialAd.loadAd(adRequest);
    }

    /**
     * Edits the text stored under the key "unock_text", defaulting to the slidetounlock string
     * when nothing is saved.
     */
    private void showUnlockTextDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_change_unlock_text);
        final EditText editText = dialog.findViewById(R.id.edtUnlock);
        editText.setText(preferences.getString("unock_text", getString(R.string.slidetounlock)));
        Button btnOk = dialog.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = editText.getText().toString();
                // An empty entry is ignored and the dialog stays open; only non-empty text is
                // saved and closes the dialog.
                if (text.length() > 0) {
                    editor.putString("unock_text", text);
                    editor.commit();
                    dialog.dismiss();
                }
            }
        });
        Button btnCancel = dialog.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });


        dialog.show();
    }

    /**
     * The stored boolean maps to the first list item: true preselects index 0, and the default
     * false preselects index 1. Picking item 0 stores true and item 1 stores false. The dialog
     * stays open after a pick.
     */
    private void showTimeFormatDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setSingleChoiceItems(new CharSequence[]{getString(R.string.time_format_12), getString(R.string.time_format_24)},
                preferences.getBoolean("time_format", false) ? 0 : 1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        editor.putBoolean("time_format", i == 0);
                        editor.commit();

                    }
                });
        builder.show();
    }

    /**
     * Only READ_PHONE_STATE is checked. If checkPermission returns false, an explanation dialog is
     * shown first and OK starts the request. If it returns true but the permission is still
     * missing, the request goes out directly. If nothing is missing, nothing happens.
     */
    private void requestRequiredPermissions() {
        if (!checkPermission(requiredPermissions, Manifest.permission.READ_PHONE_STATE)) {
            deniedPermissions.add("Call Phone");
        }
        if (requiredPermissions.size() > 0)
            if (deniedPermissions.size() > 0) {

                // Joins the labels with commas, for example "You need to grant access to Call
                // Phone".
                String message = "You need to grant access to " + deniedPermissions.get(0);

                for (int i = 1; i < deniedPermissions.size(); i++)
                    message = message + ", " + deniedPermissions.get(i);

                permissionDialogBuilder = new AlertDialog.Builder(this);
                permissionDialogBuilder.setMessage(message);
                permissionDialogBuilder.setCancelable(false);

                permissionDialogBuilder.setPositiveButton(
                        "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                ActivityCompat.requestPermissions(
                                        SettingActivity.this,
                                        requiredPermissions.toArray(new String[requiredPermissions.size()]),
                                        permissionRequestCode);
                            }
                        });

                permissionDialogBuilder.setNegativeButton(
                        "Cancel",
                        new DialogInterface.OnClickListener() {
                            // Cancel only closes the dialog; no request is made and nothing is
                            // stored.
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });

                permissionDialogBuilder.show();
            } else {
                ActivityCompat.requestPermissions(
                        this,
                        requiredPermissions.toArray(new String[requiredPermissions.size()]),
                        permissionRequestCode);
            }
    }

    /**
     * Acts only on API 23 and up when drawing over other apps is not allowed. The dialog cannot be
     * dismissed by tapping outside it, so the user must choose OK or Cancel.
     */
    public void checkOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            overlayDialogBuilder = new AlertDialog.Builder(this);
            overlayDialogBuilder.setMessage("You need to grant access to system overlay");
            overlayDialogBuilder.setCancelable(false);

            overlayDialogBuilder.setPositiveButton(
                    "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                // Opens the system overlay settings page for this package,
                                // identified by the package: URI.
                                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                        Uri.parse("package:" + getPackageName()));
                                startActivityForResult(intent, overlayRequestCode);
                            }

                        }
                    });


            overlayDialogBuilder.setNegativeButton(
                    "Cancel",
                    new DialogInterface.OnClickListener() {
                        @SuppressLint("NewApi")
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });


            overlayDialogBuilder.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The DisablePass screen was started from the change-passcode row. Success there leads
            // on to choosing a new passcode under code 1243.
            case 1276:
                if (resultCode == Activity.RESULT_OK) {
                    startActivityForResult(new Intent(SettingActivity.this, ChangePassCodeActivity.class), 1243);
                }
                return;
            case 1243:
                if (resultCode != Activity.RESULT_OK) {
                    return;
                } else {
                    // Saves the passcode from the returned intent's "result" extra. This first
                    // commit covers only the passcode; the enable flag put below is saved by the
                    // commit after the switch.
                    editor.putString("passcode", data.getStringExtra("result"));
                    editor.commit();
                    changePassLayout.setVisibility(View.VISIBLE);
                    passCodeCheckBox.setChecked(true);
                    editor.putBoolean("enable_passcode", true);
                }
                break;
            // The DisablePass screen was started from the passcode row while the box was checked.
            // On success, only the enable flag is cleared and the change row is hidden.
            case 1213:
                if (resultCode != Activity.RESULT_OK) {
                    return;
                } else {
                    changePassLayout.setVisibility(View.GONE);
                    passCodeCheckBox.setChecked(false);
                    editor.putBoolean("enable_passcode", false);
                }
                break;
            default:
                return;
        }

        editor.commit();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View view) {
        // Rows are told apart by view id; every row registered in onCreate routes here.
        switch (view.getId()) {
            case R.id.menuDisableLock:
                Intent intent = new Intent();
                // Opens the system screen for setting the device's own lock password.
                intent.setAction(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
                startActivity(intent);
                break;
            case R.id.menuWallpaper:
                startActivity(new Intent(this, PaddyGetBackgroundActivity.class));

                break;
            case R.id.menuReview:
                // Opens the lock screen preview that matches the current passcode setting, so the
                // user sees the screen that will actually appear.
                if (preferences.getBoolean("enable_passcode", false)) {
                    startActivity(new Intent(this, LockHasPasscode.class));
                } else {
                    startActivity(new Intent(this, LockNoPasscode.class));

                }

                break;
            case R.id.menuTimeFormat:
                showTimeFormatDialog();
                break;
            case R.id.menuChangePass:
                startActivityForResult(new Intent(this, DisablePass.class), 1276);
                break;
            case R.id.menuTimeout:
                final String[] timeout = getResources().getStringArray(R.array.time_out);
                // Milliseconds matched by position to the time_out string array, so picking item i
                // stores timeOutValue[i].
                final long[] timeOutValue = {0, 5000, 10000, 20000, 30000, 60000, 120000};
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
                // Preselects the row whose value equals the stored timeout. The default of 10000
                // selects index 2, a stored 30000 selects index 4, and a stored value not in the
                // table leaves pos at 1, the 5000 row.
                int pos = 1;
                long currentVal = preferences.getLong("time_out", 10000);
                for (int i = 0; i < timeOutValue.length; i++) {
                    if (timeOutValue[i] == currentVal) {
                        pos = i;
                        break;
                    }
                }
                builder.setSingleChoiceItems(timeout, pos, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        editor.putLong("time_out", timeOutValue[i]);
                        editor.commit();
                        dialogInterface.dismiss();
                    }
                });
                builder.show();
                break;
            case R.id.menuActivate:
                // The toggle starts from the checkbox state, and the new value is written to the
                // activate_lock preference.
                boolean isChecked = activateCheckBox.isChecked();
                activateCheckBox.setChecked(!isChecked);
                editor.putBoolean("activate_lock", !isChecked);
                editor.commit();
                break;
            case R.id.menuPass:

                // A checked box means a passcode is on, so the user confirms through DisablePass
                // (1213) to turn it off. Otherwise the user sets a new one through
                // ChangePassCodeActivity (1243). The checkbox only changes in onActivityResult.
                if (passCodeCheckBox.isChecked()) {
                    startActivityForResult(new Intent(this, DisablePass.class), 1213);

                } else {
                    startActivityForResult(new Intent(this, ChangePassCodeActivity.class), 1243);

                }

                break;
            case R.id.menuShare:
                AppUtils.shareApp(this, getPackageName());
                break;
            case R.id.menuRate:
                AppUtils.openUrl(this, "https://play.google.com/store/apps/details?id=" + getPackageName());

                break;
            case R.id.menuLauncher:
                AppUtils.openUrl(this, "https://play.google.com/store/apps/developer?id=ExampleDeveloper");
                break;
            case R.id.menuUnlockText:
                showUnlockTextDialog();
                break;
            case R.id.menuVibrate:
                // The toggle starts from the stored preference, with the same default of true used
                // in onCreate, and the checkbox is set to match the new value.
                boolean vibrateEnabled = preferences.getBoolean("enable_vibrate", true);
                vibrateCheckBox.setChecked(!vibrateEnabled);
                editor.putBoolean("enable_vibrate", !vibrateEnabled);
                editor.commit();
                break;
            case R.id.menuSound:
                // Works the same way as the vibrate toggle, using the enable_sound key.
                boolean soundEnabled = preferences.getBoolean("enable_sound", true);
                soundCheckBox.setChecked(!soundEnabled);
                editor.putBoolean("enable_sound", !soundEnabled);
                editor.commit();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobileAds.initialize(this, getString(R.string.app_id));
        // The preferences and editor must exist before anything below reads or writes a setting.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preferences.edit();
        // The layout must be set before any findViewById call below.
        setContentView(R.layout.activity_setting);
        adView = findViewById(R.id.adView);
        testAdRequest = new AdRequest.Builder()
                .addTestDevice("Device_Test_Id_Here")
                .build();
        adView.loadAd(testAdRequest);
        toolbar = findViewById(R.id.toolbar);
        FirebaseApp.initializeApp(getApplicationContext());
        // Subscribes this install to the "Lockscreen" messaging topic.
        com.google.firebase.messaging.FirebaseMessaging.getInstance().subscribeToTopic("Lockscreen");
        FirebaseAnalytics.getInstance(this);
        FirebaseApp.initializeApp(getApplicationContext());
        com.google.firebase.messaging.FirebaseMessaging.getInstance().subscribeToTopic("Lockscreen");

        // Both permission prompts run before the rows are wired. The overlay dialog and the
        // permission dialog or request can end up on screen together.
        checkOverlayPermission();
        requestRequiredPermissions();

        activateLayout = findViewById(R.id.menuActivate);
        activateLayout.setOnClickListener(this);
        reviewLayout = findViewById(R.id.menuReview);
        reviewLayout.setOnClickListener(this);
        shareLayout = findViewById(R.id.menuShare);
        shareLayout.setOnClickListener(this);
        rateLayout = findViewById(R.id.menuRate);
        rateLayout.setOnClickListener(this);
        launcherLayout = findViewById(R.id.menuLauncher);
        launcherLayout.setOnClickListener(this);
        passLayout = findViewById(R.id.menuPass);
        passLayout.setOnClickListener(this);
        changePassLayout = findViewById(R.id.menuChangePass);
        changePassLayout.setOnClickListener(this);
        timeFormatLayout = findViewById(R.id.menuTimeFormat);
        timeFormatLayout.setOnClickListener(this);
        wallpaperLayout = findViewById(R.id.menuWallpaper);
        wallpaperLayout.setOnClickListener(this);
        unlockTextLayout = findViewById(R.id.menuUnlockText);
        unlockTextLayout.setOnClickListener(this);
        soundLayout = findViewById(R.id.menuSound);
        soundLayout.setOnClickListener(this);
        vibrateLayout = findViewById(R.id.menuVibrate);
        vibrateLayout.setOnClickListener(this);
        disableLockLayout = findViewById(R.id.menuDisableLock);
        disableLockLayout.setOnClickListener(this);
        timeoutLayout = findViewById(R.id.menuTimeout);
        timeoutLayout.setOnClickListener(this);
        activateCheckBox = findViewById(R.id.cbActivate);
        passCodeCheckBox = findViewById(R.id.cbPassCode);
        soundCheckBox = findViewById(R.id.cbSound);
        vibrateCheckBox = findViewById(R.id.cbVibrate);
        // The defaults here must stay the same as the ones the onClick toggles use; otherwise a
        // checkbox would disagree with the value the first tap inverts.
        soundCheckBox.setChecked(preferences.getBoolean("enable_sound", true));
        vibrateCheckBox.setChecked(preferences.getBoolean("enable_vibrate", true));
        boolean hasPasscode = preferences.getBoolean("enable_passcode", false);
        passCodeCheckBox.setChecked(hasPasscode);
        // The change-passcode row is shown only while a passcode is enabled, which matches what
        // onActivityResult does for 1243 and 1213.
        if (hasPasscode) {
            changePassLayout.setVisibility(View.VISIBLE);
        } else {
            changePassLayout.setVisibility(View.GONE);
        }
        activateCheckBox.setChecked(preferences.getBoolean("activate_lock", true));
        MobileAds.initialize(getApplicationContext(), getResources().getString(R.string.app_id));
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.ad_unit_full));
        // The first interstitial is requested before the listener is attached. After that, each
        // close requests a new ad.
        loadInterstitialAd();
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                loadInterstitialAd();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Every requestPermissions call in this class uses permissionRequestCode.
            case permissionRequestCode:
                // Both permissions are first counted as granted, so a permission that was not part
                // of this request cannot raise the warning. The real results then overwrite them.
                // For example, if READ_PHONE_STATE alone is requested and denied, the toast shows.
                // If the request is interrupted and the arrays come back empty, nothing is shown.
                Map<String, Integer> perms = new HashMap<>();
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);

                // Fill with results
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);

                if (perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        || perms.get(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    // Only a short toast is shown; nothing is stored and no new request is made.
                    Toast.makeText(getApplicationContext(), "Some Permission is Denied", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
