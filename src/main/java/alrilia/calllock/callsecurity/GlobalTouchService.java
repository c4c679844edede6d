/*
 * Shows a full-screen overlay window with a ten-key PIN pad and keeps it up until the typed
 * four-digit entry matches the PIN stored under "keyPIN" in the "setting" preferences. onCreate
 * inflates the layout and adds it through the WindowManager. It then applies the background and
 * blur choices from the same preferences, wires the digit keys to onClick and registers a battery
 * receiver. Each key press appends that button's text to enteredPin and calls checkPin, which
 * redraws the four indicator buttons and, at length four, either stops the service or clears the
 * entry. A match, the back button or a low battery stops the service, and onDestroy then removes
 * the overlay and unregisters the receiver.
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
import android.os.Handler;
import android.os.IBinder;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class GlobalTouchService extends Service implements View.OnClickListener, View.OnTouchListener {

    /**
     * The four indicator buttons that updateDots and the reset paths switch between cc_nho and
     * cc_nho2 to show how many digits have been typed.
     */
    Button ccButton1, ccButton2, ccButton3, ccButton4;
    String correctPin;
    /**
     * Digits typed so far. It starts empty, grows by one character per key press, and is reset to
     * empty after a wrong four-digit entry or a press of btThulai.
     */
    String enteredPin;
    /**
     * Indexed by digit: slot i holds the button with id btPin followed by i, which lets onClick
     * read the label of the pressed key.
     */
    Button[] pinButtons;
    private WindowManager windowManager;
    private LinearLayout rootLayout;
    private String className = getClass().getSimpleName();
    TextView titleView;
    View overlayView;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    String backgroundSetting,blurSetting,bgPath;
    ImageView lockImage,blurImage;

    int counter;
    int timeoutSeconds;
    /**
     * Derived from timeoutSeconds in the constructor: 50 * 1000 = 50000 milliseconds.
     */
    long timeoutMillis;

    /**
     * Stops the service, and so removes the overlay, once a battery broadcast reports level 5 or
     * lower. A broadcast without EXTRA_LEVEL reads as 0 and also stops it.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            if (level<=5){
                stopService(new Intent(getApplicationContext(), GlobalTouchService.class));
            }
        }
    };


    public GlobalTouchService(){

        this.pinButtons = new Button[10];
        this.enteredPin="";
        this.timeoutSeconds = 50;
        this.timeoutMillis = this.timeoutSeconds * 1000;
    }


    /**
     * Gives the first n indicators cc_nho2 and the rest cc_nho, where n is the entry length. For
     * example, after three digits buttons 1 to 3 get cc_nho2 and button 4 gets cc_nho. A length of
     * 0 leaves the indicators as they are.
     */
    private void updateDots(){
        if(this.enteredPin.length()==1) {
            ccButton1.setBackgroundResource(R.drawable.cc_nho2);
            ccButton2.setBackgroundResource(R.drawable.cc_nho);
            ccButton3.setBackgroundResource(R.drawable.cc_nho);
            ccButton4.setBackgroundResource(R.drawable.cc_nho);
        }else if(this.enteredPin.length()==2){
            ccButton1.setBackgroundResource(R.drawable.cc_nho2);
            ccButton2.setBackgroundResource(R.drawable.cc_nho2);
            ccButton3.setBackgroundResource(R.drawable.cc_nho);
            ccButton4.setBackgroundResource(R.drawable.cc_nho);
        }
        else if(this.enteredPin.length()==3){
            ccButton1.setBackgroundResource(R.drawable.cc_nho2);
            ccButton2.setBackgroundResource(R.drawable.cc_nho2);
            ccButton3.setBackgroundResource(R.drawable.cc_nho2);
            ccButton4.setBackgroundResource(R.drawable.cc_nho);
        }
        else if(this.enteredPin.length()==4){
            ccButton1.setBackgroundResource(R.drawable.cc_nho2);
            ccButton2.setBackgroundResource(R.drawable.cc_nho2);
            ccButton3.setBackgroundResource(R.drawable.cc_nho2);
            ccButton4.setBackgroundResource(R.drawable.cc_nho2);
        }
    }

    /**
     * Runs after every digit. It resets the title and redraws the indicators, and it compares with
     * correctPin only when exactly four digits are present. A match stops the service. A mismatch
     * clears enteredPin at once and, 300 ms later, shows the pin_fail text in white and resets all
     * four indicators.
     */
    private void checkPin(){

        titleView.setText(getResources().getString(R.string.enter_pin));
        updateDots();
        System.out.println("PIN length " + this.enteredPin.length());

        // The entry cannot grow past four, because a four-digit entry either stops the service or
        // is cleared in the else branch before the next key press.
        if(this.enteredPin.length() == 4){
            if(this.enteredPin.equals(this.correctPin)){
                this.stopService(new Intent(getApplicationContext(), GlobalTouchService.class));
                System.out.println("PIN: DUNG");
            }
            else {
                System.out.println("PIN: SAI");

                // The entry is cleared right away so the next key starts a fresh entry. The
                // delayed task only redraws, so a digit typed within those 300 ms has its
                // indicator turned back to cc_nho.
                this.enteredPin = "";
                // new Handler() binds to the calling thread's looper. Here that is the main
                // thread, because checkPin is reached only from click callbacks.
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        titleView.setText(getResources().getString(R.string.pin_fail));
                        titleView.setTextColor(getResources().getColor(R.color.white));
                        ccButton1.setBackgroundResource(R.drawable.cc_nho);
                        ccButton2.setBackgroundResource(R.drawable.cc_nho);
                        ccButton3.setBackgroundResource(R.drawable.cc_nho);
                        ccButton4.setBackgroundResource(R.drawable.cc_nho);

                    }
                },300);

            }
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onClick(View v) {

        // Each case appends the text of the matching pinButtons slot, so the character added is
        // the label the layout gives that button, not the id.
        switch (v.getId()){

            case R.id.btPin1:
                this.enteredPin = this.enteredPin + pinButtons[1].getText();
                checkPin();
                break;

            case R.id.btPin2:
                this.enteredPin = this.enteredPin + pinButtons[2].getText();
                checkPin();
                break;

            case R.id.btPin3:
                this.enteredPin = this.enteredPin + pinButtons[3].getText();
                checkPin();
                break;

            case R.id.btPin4:
                this.enteredPin = this.enteredPin + pinButtons[4].getText();
                checkPin();
                break;

            case R.id.btPin5:
                this.enteredPin = this.enteredPin + pinButtons[5].getText();
                checkPin();
                break;

            case R.id.btPin6:
                this.enteredPin = this.enteredPin + pinButtons[6].getText();
                checkPin();
                break;

            case R.id.btPin7:
                this.enteredPin = this.enteredPin + pinButtons[7].getText();
                checkPin();
                break;

            case R.id.btPin8:
                this.enteredPin = this.enteredPin + pinButtons[8].getText();
                checkPin();
                break;

            case R.id.btPin9:
                this.enteredPin = this.enteredPin + pinButtons[9].getText();
                checkPin();
                break;

            case R.id.btPin0:
                this.enteredPin = this.enteredPin + pinButtons[0].getText();
                checkPin();
                break;

        }
    }

    @SuppressLint("InflateParams")
    @Override
    public void onCreate() {
        super.onCreate();
        // rootLayout gets this service as its touch listener but is never added to a window; only
        // overlayView is shown.
        rootLayout = new LinearLayout(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(layoutParams);
        rootLayout.setOnTouchListener(this);

        this.windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);

        // A full-screen TYPE_TOAST window. FLAG_NOT_FOCUSABLE keeps key input focus away from the
        // overlay, so digits come only from taps on its own buttons.
        WindowManager.LayoutParams wmlayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                                                                    WindowManager.LayoutParams.MATCH_PARENT,
                                                                    WindowManager.LayoutParams.TYPE_TOAST,
                                                                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                                                                    PixelFormat.TRANSLUCENT);

        wmlayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        // Keeps the display on while the overlay is attached.
        wmlayoutParams.flags = wmlayoutParams.flags | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

        LayoutInflater li =(LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        overlayView = li.inflate(R.layout.windown_manager, null);

        // From this point the overlay is visible; onDestroy removes this same view.
        this.windowManager.addView(overlayView, wmlayoutParams);

        prefs = getSharedPreferences("setting", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // An unset PIN reads as empty, which no four-digit entry can equal. In that case only the
        // back button or a low battery closes the overlay.
        correctPin = prefs.getString("keyPIN", "");
        backgroundSetting = prefs.getString("swBackground","off");
        blurSetting = prefs.getString("sw_bgBlur","off");
        bgPath = prefs.getString("bg","");

        lockImage = (ImageView) overlayView.findViewById(R.id.imgPINLOCK);
        blurImage = (ImageView) overlayView.findViewById(R.id.img_bgBlur);
        // decodeFile returns null when bgPath is empty or is not a readable image file.
        Bitmap bm = BitmapFactory.decodeFile(bgPath);
        BitmapDrawable bm2 = new BitmapDrawable(bm);

        // Thiet lap hinh nen
        if(backgroundSetting.equals("on")) {
            // With the setting on, the file drawable is set first. The background is then cleared
            // and the image is set from bgPath decoded as Base64, so the Base64 bitmap is what
            // stays visible.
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

        // Every slot must be filled here before the loop below attaches listeners, or that loop
        // throws on a null slot.
        pinButtons[0] = (Button)overlayView.findViewById(R.id.btPin0);
        pinButtons[1] = (Button)overlayView.findViewById(R.id.btPin1);
        pinButtons[2] = (Button)overlayView.findViewById(R.id.btPin2);
        pinButtons[3] = (Button)overlayView.findViewById(R.id.btPin3);
        pinButtons[4] = (Button)overlayView.findViewById(R.id.btPin4);
        pinButtons[5] = (Button)overlayView.findViewById(R.id.btPin5);
        pinButtons[6] = (Button)overlayView.findViewById(R.id.btPin6);
        pinButtons[7] = (Button)overlayView.findViewById(R.id.btPin7);
        pinButtons[8] = (Button)overlayView.findViewById(R.id.btPin8);
        pinButtons[9] = (Button)overlayView.findViewById(R.id.btPin9);
        titleView = (TextView)overlayView.findViewById(R.id.tvTitle);
        ccButton1 = (Button)overlayView.findViewById(R.id.btCC1);
        ccButton2 = (Button)overlayView.findViewById(R.id.btCC2);
        ccButton3 = (Button)overlayView.findViewById(R.id.btCC3);
        ccButton4 = (Button)overlayView.findViewById(R.id.btCC4);



        // tao su kien onclick cho tat ca cac phim so
        for (int i=0;i<10;i++){
            // All ten digit keys share this service as their listener; onClick tells them apart by
            // view id.
            pinButtons[i].setOnClickListener(this);
        }

       // btThulai clears the entry and all indicators but leaves the title text as it is.
       overlayView.findViewById(R.id.btThulai).setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               enteredPin = "";
               ccButton1.setBackgroundResource(R.drawable.cc_nho);
               ccButton2.setBackgroundResource(R.drawable.cc_nho);
               ccButton3.setBackgroundResource(R.drawable.cc_nho);
               ccButton4.setBackgroundResource(R.drawable.cc_nho);
           }
       });

        // Stops the service without checking the entry, and onDestroy then removes the overlay.
        overlayView.findViewById(R.id.btBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopService(new Intent(getApplicationContext(), GlobalTouchService.class));
            }
        });



        this.counter = 0;

        // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current battery state at
        // once. An already low battery therefore closes the overlay right after it opens.
        getApplicationContext().registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

    }

    @Override
    public void onDestroy() {

        // windowManager is assigned at the start of onCreate, so this check matters only if
        // onCreate did not get that far.
        if (windowManager != null) {
            windowManager.removeView(overlayView);
        }
        // Unregistered on the application context because that is where onCreate registered it.
        getApplicationContext().unregisterReceiver(batteryReceiver);

        super.onDestroy();
    }


    /**
     * Returns true, so every touch delivered to a view using this listener is consumed; only
     * rootLayout uses it.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }

}
