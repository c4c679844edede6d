/*
 * Wires the main screen's buttons, switches and seek bars to two preference stores, so every
 * toggle or drag is written at once and read back when the screen opens. Buttons start a setup
 * activity or a lock service, save a four-digit PIN, or add a contact and swap a fresh cursor into
 * the list. Turning the background switch on opens an image picker, and onActivityResult either
 * stores the picked bytes or turns the switch back off.
 */
package alrilia.calllock.callsecurity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import alrilia.calllock.callsecurity.ads.InterstitialAdManager;
import alrilia.calllock.callsecurity.contacts.ContactCursorAdapter;
import alrilia.calllock.callsecurity.contacts.ContactDatabase;
import alrilia.calllock.callsecurity.lock.PassActivity;
import alrilia.calllock.callsecurity.lock.PatternActivity;

/**
 * The hub: opens the setup screens, saves the PIN, starts the lock overlays, keeps the settings
 * that the services and SmsListener read, and lists the contacts.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code that onActivityResult matches to tell the picker's result from any other.
     */
    static final int PICK_IMAGE = 1;

    /**
     * prefs is the "setting" store with lowercase "on"/"off" values and the PIN; prefsSB is
     * "SettingSB" with "ON"/"OFF" values and the millisecond seek-bar ints.
     */
    SharedPreferences prefs, prefsSB;
    ContactDatabase contactDatabase;
    ContactCursorAdapter contactAdapter;
    InterstitialAdManager interstitialAdManager;
    EditText pinInput, nameInput, numberInput;
    /**
     * Kept so onActivityResult can uncheck it when no image arrives.
     */
    Switch backgroundSwitch;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        getSupportActionBar().hide();

        prefs = getSharedPreferences("setting", Context.MODE_PRIVATE);
        prefsSB = getSharedPreferences("SettingSB", Context.MODE_PRIVATE);
        interstitialAdManager = new InterstitialAdManager(this, false);

        int[] buttons = {R.id.btPass, R.id.btPattern, R.id.btPin, R.id.btLockPin, R.id.btLockPass,
                R.id.btLockPattern, R.id.btAdd};
        for (int id : buttons) {
            findViewById(id).setOnClickListener(this);
        }
        pinInput = (EditText) findViewById(R.id.edPin);
        nameInput = (EditText) findViewById(R.id.edName);
        numberInput = (EditText) findViewById(R.id.edNumber);

        backgroundSwitch = bindSwitch(R.id.swBackground, prefs, "swBackground", "on", "off");
        bindSwitch(R.id.sw_bgBlur, prefs, "sw_bgBlur", "on", "off");
        bindSwitch(R.id.sms, prefsSB, "sms", "ON", "OFF");
        bindSwitch(R.id.screen_sms, prefsSB, "screen_sms", "ON", "OFF");
        bindSwitch(R.id.vibrate_sms, prefsSB, "vibrate_sms", "ON", "OFF");

        // SmsListener's defaults; a Timer period must be positive, so sbSMS keeps at least 1 ms.
        bindSeekBar(R.id.sbSMS, "sbSMS", 500, 1);
        bindSeekBar(R.id.sbBlinkSMS, "sbBlinkSMS", 5000, 0);
        bindSeekBar(R.id.sbOn, "sbOn", 500, 0);
        bindSeekBar(R.id.sbOff, "sbOff", 500, 0);

        contactDatabase = new ContactDatabase(this);
        // The adapter holds this cursor until changeCursor swaps it after an add or, in onDestroy,
        // drops it.
        contactAdapter = new ContactCursorAdapter(this, contactDatabase.queryContacts());
        ((ListView) findViewById(R.id.lvContacts)).setAdapter(contactAdapter);
    }

    /** Shows the stored value and saves onValue or offValue under key when toggled. */
    private Switch bindSwitch(int id, final SharedPreferences preferences, final String key,
                              final String onValue, final String offValue) {
        Switch sw = (Switch) findViewById(id);
        // A missing key reads as offValue, so a fresh install shows every switch off; the match is
        // exact and case-sensitive, which is why each store is bound with its own casing.
        sw.setChecked(preferences.getString(key, offValue).equals(onValue));
        sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the background switch turning on defers its save; turning it off goes to
                // the else branch and stores "off" at once.
                if (isChecked && key.equals("swBackground")) {
                    // "on" is saved once an image is picked.
                    Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
                    startActivityForResult(pick, PICK_IMAGE);
                } else {
                    preferences.edit().putString(key, isChecked ? onValue : offValue).apply();
                }
            }
        });
        return sw;
    }

    /**
     * Loads the stored value into the bar, falling back to defaultMillis, and saves each new
     * position to prefsSB raised to at least minMillis.
     */
    private void bindSeekBar(int id, final String key, int defaultMillis, final int minMillis) {
        SeekBar seekBar = (SeekBar) findViewById(id);
        // Set before the listener is attached, so loading the stored value does not write it back.
        seekBar.setProgress(prefsSB.getInt(key, defaultMillis));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is ignored, so setProgress from code saves too; with minMillis 1,
                // progress 0 stores 1 while the bar still shows 0.
                prefsSB.edit().putInt(key, Math.max(progress, minMillis)).apply();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btPass:
                startActivity(new Intent(this, PassActivity.class));
                break;
            case R.id.btPattern:
                startActivity(new Intent(this, PatternActivity.class));
                break;
            case R.id.btPin:
                String pin = pinInput.getText().toString();
                // Exactly four ASCII digits: "4321" is saved, while "987" or "12345" leave the old
                // keyPIN in place and show the enter_pin toast.
                if (pin.matches("[0-9]{4}")) {
                    prefs.edit().putString("keyPIN", pin).apply();
                    Toast.makeText(this, getResources().getString(R.string.saving), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.enter_pin), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btLockPin:
                startService(new Intent(this, GlobalTouchService.class));
                break;
            case R.id.btLockPass:
                startService(new Intent(this, PasswordService.class));
                break;
            case R.id.btLockPattern:
                startService(new Intent(this, PatternServices.class));
                break;
            case R.id.btAdd:
                String number = numberInput.getText().toString();
                // Only an empty number is skipped; an empty name is stored as it is.
                if (!number.equals("")) {
                    contactDatabase.insertContact(nameInput.getText().toString(), number, "", "", "Every day");
                    // Requerying shows the new row; changeCursor also closes the cursor it
                    // replaces.
                    contactAdapter.changeCursor(contactDatabase.queryContacts());
                    nameInput.setText("");
                    numberInput.setText("");
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE) {
            return;
        }
        // A cancel, an empty result or a read error all fall through to unchecking the switch,
        // whose listener then saves "off"; the success path returns without touching the switch,
        // so it stays checked.
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            try {
                InputStream in = getContentResolver().openInputStream(data.getData());
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                in.close();
                // The Base64 image and the "on" flag go in one edit, so here the flag is written
                // in the same commit as its picture.
                prefs.edit().putString("bg", Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT))
                        .putString("swBackground", "on").apply();
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Nothing was picked, so the lock keeps its own background.
        backgroundSwitch.setChecked(false);
    }

    @Override
    public void onBackPressed() {
        // The interstitial is asked for before super closes the screen.
        interstitialAdManager.showAd();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Detaching the cursor closes it before the database it reads from is closed.
        contactAdapter.changeCursor(null);
        contactDatabase.close();
        super.onDestroy();
    }
}
