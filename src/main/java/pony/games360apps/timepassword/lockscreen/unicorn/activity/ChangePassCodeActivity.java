/*
 * Collects a new passcode from a text field and hands it back to the caller as the "result" extra
 * with RESULT_OK. The OK button refuses an empty field with a toast. Any other text goes to
 * onPasscodeEntered, which subclasses override to check the text instead of returning it.
 */
package pony.games360apps.timepassword.lockscreen.unicorn.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import pony.unicorn.lock.screen.games360apps.platinum.passcode.pattern.wallpaper.R;

/**
 * Asks for a new passcode and returns it in the "result" extra. Back returns RESULT_CANCELED.
 */
public class ChangePassCodeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passcode);
        final EditText passEdit = findViewById(R.id.edtPass);
        findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String pass = passEdit.getText().toString();
                // Length zero is the only refusal, so text of spaces alone is accepted, and on
                // refusal the screen stays open.
                if (pass.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Enter a passcode", Toast.LENGTH_SHORT).show();
                } else {
                    onPasscodeEntered(pass);
                }
            }
        });
    }

    protected void onPasscodeEntered(String pass) {
        setResult(RESULT_OK, new Intent().putExtra("result", pass));
        finish();
    }
}
