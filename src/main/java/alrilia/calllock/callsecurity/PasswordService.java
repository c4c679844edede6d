/*
 * Shows a full-screen overlay with a text field and stops itself when the typed text equals the
 * password stored under "keyPASS" in the "setting" preferences. onCreate adds the inflated window
 * and applies the background and blur choices. It also wires the OK, reset and back buttons and
 * registers a low-battery receiver. Every route that stops the service ends in onDestroy, which
 * removes the overlay and unregisters the receiver.
 */
package alrilia.calllock.callsecurity;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.os.IBinder;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PasswordService extends Service implements View.OnClickListener, View.OnTouchListener {

    View overlayView;
    Button okButton,resetButton;
    EditText passwordField;
    TextView titleView;
    private WindowManager windowManager;
    private LinearLayout rootLayout;
    private String className = getClass().getSimpleName();
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    String backgroundSetting,blurSetting,bgPath;
    ImageView lockImage,blurImage;

    /**
     * Stops the service once a battery broadcast reports level 5 or lower; a missing EXTRA_LEVEL
     * reads as 0 and also stops it.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            if (level<=5){
                stopService(new Intent(getApplicationContext(), PasswordService.class));
            }
        }
    };

    public PasswordService(){
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @SuppressLint("InflateParams")
    @Override
    public void onCreate() {
        super.onCreate();
        rootLayout = new LinearLayout(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(layoutParams);
        rootLayout.setOnTouchListener(this);

        this.windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);

        // FLAG_NOT_TOUCH_MODAL without FLAG_NOT_FOCUSABLE lets this window take key focus, which
        // the EditText needs for typed input. The window fills the screen, so few touches fall
        // outside it.
        WindowManager.LayoutParams wmlayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                                                                    WindowManager.LayoutParams.MATCH_PARENT,
                                                                    WindowManager.LayoutParams.TYPE_TOAST,
                                                                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                                                                             WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                                                                    PixelFormat.TRANSLUCENT);

        wmlayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        wmlayoutParams.flags = wmlayoutParams.flags | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        LayoutInflater li =(LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        overlayView = li.inflate(R.layout.windown_password, null);

        this.windowManager.addView(overlayView, wmlayoutParams);

        // This is the same preferences file the PIN and pattern overlays read their keys and
        // display settings from.
        prefs = getSharedPreferences("setting", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        backgroundSetting = prefs.getString("swBackground","off");
        blurSetting = prefs.getString("sw_bgBlur","off");
        bgPath = prefs.getString("bg","");

        lockImage = (ImageView) overlayView.findViewById(R.id.imgPASSLOCK);
        blurImage = (ImageView) overlayView.findViewById(R.id.img_bgBlur);
        // decodeFile returns null when bgPath is empty or is not a readable image file.
        Bitmap bm = BitmapFactory.decodeFile(bgPath);
        BitmapDrawable bm2 = new BitmapDrawable(bm);

        // Thiet lap hinh nen
        if(backgroundSetting.equals("on")) {
            // With the setting on, the file drawable is set first. The background is then cleared
            // and the image is set from bgPath decoded as Base64, which stays visible.
            lockImage.setBackground(bm2);

            // Base64.decode throws IllegalArgumentException when bgPath is not valid Base64.
            byte[] encodeByte = Base64.decode(bgPath.getBytes(), Base64.DEFAULT);
            lockImage.setBackgroundResource(0);
            lockImage.setImageBitmap(BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length));
        }
        else{
            lockImage.setBackgroundResource(R.drawable.bg);
        }

        // thiet lap hinh nen mo
        if(blurSetting.equals("on"))
            blurImage.setBackgroundResource(R.drawable.bg_mo);
        else if(blurSetting.equals("off"))
            blurImage.setBackgroundResource(0);


        resetButton = (Button) overlayView.findViewById(R.id.btDatlai);
        okButton = (Button) overlayView.findViewById(R.id.btOK);
        passwordField = (EditText) overlayView.findViewById(R.id.edPass);
        titleView = (TextView) overlayView.findViewById(R.id.tvTitle);

        // Stops the service without checking the password, and onDestroy then removes the overlay.
        overlayView.findViewById(R.id.btBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopService(new Intent(getApplicationContext(), PasswordService.class));
            }
        });

        // Clears the field and restores the enter_pass title, replacing any pass_fail text left by
        // a wrong attempt.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                passwordField.setText("");
                titleView.setText(getResources().getString(R.string.enter_pass));
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Read on every OK press rather than once in onCreate, so a password saved while
                // the overlay is up applies at once. An unset password reads as empty, and an
                // empty field then matches it and stops the service.
                String correctPassword = prefs.getString("keyPASS","");

                if(passwordField.getText().toString().equals(correctPassword)){
                    stopService(new Intent(getApplicationContext(), PasswordService.class));
                }
                else {
                    // On a wrong entry the field is cleared and the title switches to pass_fail
                    // until reset is pressed or another attempt is made.
                    passwordField.setText("");
                    titleView.setText(getResources().getString(R.string.pass_fail));
                }
            }
        });


        // ACTION_BATTERY_CHANGED is sticky, so the current level is delivered on registration and
        // a low battery closes the overlay at once.
        getApplicationContext().registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

    }

    @Override
    public void onDestroy() {
        // windowManager is assigned at the start of onCreate, so this check matters only if
        // onCreate did not get that far.
        if (windowManager != null) {
            windowManager.removeView(overlayView);
        }
        getApplicationContext().unregisterReceiver(batteryReceiver);
        super.onDestroy();
    }


    /**
     * Returns true so every touch delivered here is consumed; only rootLayout, which is never
     * added to a window, uses this listener.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }
}
