/*
 * Turns the passcode check into a lock screen that adds the blurred wallpaper and clock, unlocks
 * with tone, vibration and finish on a match, and ignores Back.
 */
package pony.games360apps.timepassword.lockscreen.unicorn.activity;

import android.os.Bundle;

/**
 * The lock screen while a passcode is on: only the stored passcode unlocks it.
 */
public class LockHasPasscode extends DisablePass {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must follow super.onCreate, which sets the layout that holds the clock view.
        LockNoPasscode.showWallpaperAndClock(this);
    }

    @Override
    protected void onPasscodeAccepted() {
        LockNoPasscode.unlock(this);
    }

    @Override
    public void onBackPressed() {
        // Back does not get past the lock.
    }
}
