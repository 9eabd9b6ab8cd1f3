/*
 * Checks typed text against the passcode stored under "passcode" in the default preferences,
 * reusing the parent's layout and OK handling; a match goes to onPasscodeAccepted, a miss toasts
 * and leaves the screen open.
 */
package pony.games360apps.timepassword.lockscreen.unicorn.activity;

import android.preference.PreferenceManager;
import android.widget.Toast;

/**
 * Returns RESULT_OK only once the stored passcode has been typed; a wrong one keeps the screen.
 */
public class DisablePass extends ChangePassCodeActivity {

    @Override
    protected void onPasscodeEntered(String pass) {
        // With no passcode stored the lookup gives null, so equals is false and every entry is
        // refused.
        if (pass.equals(PreferenceManager.getDefaultSharedPreferences(this).getString("passcode", null))) {
            onPasscodeAccepted();
        } else {
            Toast.makeText(getApplicationContext(), "Wrong passcode", Toast.LENGTH_SHORT).show();
        }
    }

    protected void onPasscodeAccepted() {
        setResult(RESULT_OK);
        finish();
    }
}
