/*
 * Runs a two-step password setup screen that stores the password under "keyPASS" in the "setting"
 * preferences. Each creation clears the stored value, so the first OK press saves the typed text
 * and asks for it again, and the next press compares against it and either finishes or asks to
 * retry. Reset and Back clear the value again; Back and the system back key also call hideOverlay
 * from BaseActivity. A text watcher keeps OK disabled while the field is empty, so an empty string
 * is never saved as the first entry.
 */
package alrilia.calllock.callsecurity.lock;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import alrilia.calllock.callsecurity.BaseActivity;
import alrilia.calllock.callsecurity.R;

public class PassActivity extends BaseActivity {
    SharedPreferences.Editor prefsEditor;
    SharedPreferences prefs;

    /**
     * Read fresh at each OK press; empty means the first entry has not been made yet.
     */
    String savedPassword;
    String firstEntry = "";

    Button okButton, resetButton;
    EditText passwordInput;
    TextView titleText;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Exceptions from hideOverlay are printed and ignored, so back navigation still completes.
        try {
            hideOverlay();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.acti_pass);
        getSupportActionBar().hide(); // hide the title bar
        // Clearing the stored value here makes every visit start from the first entry.
        prefs = getSharedPreferences("setting", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        prefsEditor.putString("keyPASS", "");
        prefsEditor.apply();

        resetButton = (Button) findViewById(R.id.btDatlai);
        okButton = (Button) findViewById(R.id.btOK);
        passwordInput = (EditText) findViewById(R.id.edPass);
        titleText = (TextView) findViewById(R.id.tvTitle);

        titleText.setText(getResources().getString(R.string.enter_pass));
        okButton.setText(getResources().getString(R.string.bt_continue));

        // Starts disabled because the field is empty; the text watcher enables it once text is
        // typed.
        okButton.setEnabled(false);

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the stored value sends the next OK press back to storing a new first
                // entry.
                prefsEditor.putString("keyPASS", "");
                prefsEditor.apply();

                passwordInput.setText("");
                titleText.setText(getResources().getString(R.string.enter_pass));
                okButton.setEnabled(false);
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                savedPassword = prefs.getString("keyPASS", "");
                // An empty stored value marks this press as the first entry; for example typing
                // "1234" saves "1234", and the next press must match it.
                if (savedPassword.equals("")) {
                    firstEntry = passwordInput.getText().toString();

                    prefsEditor.putString("keyPASS", firstEntry);
                    prefsEditor.apply();
                    // Clearing the field fires the text watcher, which disables OK until the
                    // confirmation is typed.
                    passwordInput.setText("");

                    titleText.setText(getResources().getString(R.string.enter_pass_again));
                    okButton.setText(getResources().getString(R.string.bt_ok));
                } else {
                    String confirmedPassword = passwordInput.getText().toString();
                    // On a match the value is already stored from the first step, so the screen
                    // only needs to finish.
                    if (confirmedPassword.equals(savedPassword)) {

                        String pass = getResources().getString(R.string.saving);
                        Toast.makeText(getApplicationContext(), pass, Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        // On a mismatch the first entry stays stored, so the user retries only the
                        // confirmation.
                        titleText.setText(getResources().getString(R.string.pass_fail));
                        titleText.setTextColor(getResources().getColor(R.color.holo_red_deep));
                        passwordInput.setText("");
                    }
                }
            }
        });
        passwordInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (passwordInput.getText().toString().equals("")) {
                    okButton.setEnabled(false);
                } else {
                    okButton.setEnabled(true);
                }
            }
        });

        findViewById(R.id.btBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish only schedules closing, so the lines after it still run: the value is
                // cleared, the toast shown and hideOverlay called.
                finish();

                prefsEditor.putString("keyPASS", "");
                prefsEditor.apply();

                Toast.makeText(getApplicationContext(), getResources().getString(R.string.pass_notcreate), Toast.LENGTH_SHORT).show();

                try {
                    hideOverlay();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
