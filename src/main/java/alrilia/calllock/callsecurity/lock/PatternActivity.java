/*
 * Lets the user create, confirm and check a drawn unlock pattern, stored as a string under
 * "keyPATTERN" in the "setting" preferences. Three modes each install their own finish listener on
 * the PatternView. Setup takes a pattern of at least four dots, asks for it again, then saves it
 * and closes; unlock, the start mode when a pattern is stored, and auth check drawings and set
 * isUnlocked without closing. onCreate picks the start mode from the stored value and, on Android
 * M and later, asks for the overlay permission, closing the screen if it is still missing when the
 * settings page returns. Each listener returns true for an accepted drawing and false for a
 * rejected one.
 */
package alrilia.calllock.callsecurity.lock;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import alrilia.calllock.callsecurity.R;
import alrilia.calllock.callsecurity.pattern.PatternView;

import java.util.List;

public class PatternActivity extends AppCompatActivity {
    SharedPreferences prefs;
    private PatternView patternView;
    private Button setupButton;
    private Button authButton;
    private TextView tipsText;
    /**
     * In setup, false while waiting for the first drawing and true once a candidate is held in
     * savedPattern and a repeat is expected.
     */
    private boolean isConfirming;
    // Set once a drawing matches the stored pattern; until then a stored pattern can't be replaced.
    private boolean isUnlocked;
    /**
     * Holds the stored pattern loaded in onCreate, then a new candidate once setup accepts a first
     * drawing.
     */
    private String savedPattern = "";
    /**
     * Request code for the overlay permission page, matched in onActivityResult.
     */
    public static int overlayRequestCode = 5469;

    /**
     * Each call restarts setup from its first stage, so any candidate drawn earlier is dropped by
     * the next accepted first drawing.
     */
    private void enterSetupMode() {
        patternView.setIsSetup(true);
        isConfirming = false;
        tipsText.setText(getResources().getString(R.string.draw_to_create));
        patternView.setOnFinishListener(new PatternView.OnFinishListener() {
            @Override
            public boolean onFinish(PatternView pattern, List<Integer> hitIndexList, final String passwordString) {
                if (isConfirming) {
                    // A repeat must equal the candidate exactly; a mismatch keeps the candidate
                    // and waits for another repeat.
                    if (passwordString.equals(savedPattern)) {
                        String msg = getResources().getString(R.string.pass_succes);
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();

                        // The write and the closing both run after 1000 ms, so the success toast
                        // shows first and nothing is saved before that delay.
                        patternView.postDelayed(new Runnable() {
                            public void run() {
                                System.out.println("Chuyen layout " + savedPattern);
                                SharedPreferences.Editor prefsEditor = prefs.edit();
                                prefsEditor.putString("keyPATTERN", savedPattern);
                                prefsEditor.apply();
                                finish();

                            }
                        }, 1000);
                        return true;
                    } else {
                        tipsText.setText(getResources().getString(R.string.try_again));
                        return false;
                    }


                } else {
                    // A drawing of fewer than four dots is rejected and the stage stays at the
                    // first drawing; a three-dot drawing only shows the hint.
                    if (hitIndexList.size() < 4) {
                        tipsText.setText(getResources().getString(R.string.connect_4dots));
                        return false;
                    } else {
                        isConfirming = true;
                        // From here savedPattern holds the new pattern, not yet saved.
                        savedPattern = passwordString;
                        tipsText.setText(getResources().getString(R.string.draw_to_confirm));
                        return true;
                    }
                }
            }
        });
    }

    /**
     * Checks drawings against the stored pattern without saving or closing. On success, the hint text
     * returns after 1000 ms.
     */
    private void enterAuthMode() {
        patternView.setIsSetup(false);
        isConfirming = false;
        tipsText.setText(getResources().getString(R.string.draw_to_unlock));
        patternView.setOnFinishListener(new PatternView.OnFinishListener() {
            @Override
            public boolean onFinish(PatternView pattern, List<Integer> hitIndexList, String passwordString) {
                // Compares with the value read from preferences now rather than savedPattern, so
                // it checks what is actually stored even while a setup candidate is pending.
                if (passwordString.equals(prefs.getString("keyPATTERN", ""))) {
                    // This flag is what the setup button's handler in onCreate checks before
                    // allowing the stored pattern to be replaced.
                    isUnlocked = true;
                    String msg = getResources().getString(R.string.valid);
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                    patternView.postDelayed(new Runnable() {
                        public void run() {
                            tipsText.setText(getResources().getString(R.string.draw_to_unlock));
                        }
                    }, 1000);
                    return true;
                } else {
                    tipsText.setText(getResources().getString(R.string.try_again));
                    return false;
                }
            }
        });
    }

    /**
     * Start mode when a pattern is stored: isConfirming begins true, so the first drawing is
     * compared with savedPattern as loaded from preferences. A match sets isUnlocked but neither
     * saves nor closes.
     */
    private void enterUnlockMode() {
        patternView.setIsSetup(true);
        isConfirming = true;
        tipsText.setText(getResources().getString(R.string.draw_to_unlock));
        patternView.setOnFinishListener(new PatternView.OnFinishListener() {
            @Override
            public boolean onFinish(PatternView pattern, List<Integer> hitIndexList, final String passwordString) {
                if (isConfirming) {
                    if (passwordString.equals(savedPattern)) {
                        isUnlocked = true;
                        String msg = getResources().getString(R.string.valid);
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                        patternView.postDelayed(new Runnable() {
                            public void run() {
                            }
                        }, 1000);
                        return true;

                    } else {
                        tipsText.setText(getResources().getString(R.string.try_again));
                        return false;
                    }
                } else {
                    if (hitIndexList.size() < 4) {
                        tipsText.setText(getResources().getString(R.string.connect_4dots));
                        return false;
                    } else {
                        isConfirming = true;
                        savedPattern = passwordString;
                        tipsText.setText(getResources().getString(R.string.draw_to_confirm));
                        return true;
                    }
                }
            }
        });
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    protected void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);
        // canDrawOverlays needs API 23, hence TargetApi; this request code is only sent from
        // onCreate on M or later. Returning without the permission granted closes this screen.
        if (request == overlayRequestCode && !Settings.canDrawOverlays(PatternActivity.this)) {
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acti_pattern);
        getSupportActionBar().hide(); // hide the title bar

        patternView = (PatternView) findViewById(R.id.patternView);
        tipsText = (TextView) findViewById(R.id.pattern_tips);
        setupButton = (Button) findViewById(R.id.mode_setup_btn);
        // Either button can switch mode at any time, but a stored pattern must be drawn before
        // setup. Each mode installs its own listener, replacing the previous one.
        setupButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With no stored pattern there is nothing to protect, so setup opens directly.
                if (isUnlocked || prefs.getString("keyPATTERN", "").equals("")) {
                    enterSetupMode();
                } else {
                    tipsText.setText(getResources().getString(R.string.draw_to_unlock));
                }
            }
        });
        authButton = (Button) findViewById(R.id.authentic_btn);
        authButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                enterAuthMode();
            }
        });
        // Assigned before the stored pattern is read on the next line; the click listeners above
        // read prefs only on click, which cannot happen before onCreate returns.
        prefs = getSharedPreferences("setting", Context.MODE_PRIVATE);
        savedPattern = prefs.getString("keyPATTERN", "");
        // An empty stored value starts in setup; any stored pattern starts in unlock mode.
        if (savedPattern.equals("")) {
            enterSetupMode();
        } else {
            enterUnlockMode();
        }
        findViewById(R.id.btBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // On M and later, a missing overlay permission opens the system settings page for this
        // package; its result is checked in onActivityResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName())), overlayRequestCode);
        }
    }

}
