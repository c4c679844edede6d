/*
 * Shows a full-screen overlay with a PatternView and stops itself once a drawn pattern equals the
 * one stored under "keyPATTERN" in the "setting" preferences. onCreate adds the window, applies
 * the background and blur settings and wires the back button. It then calls setupPattern, which
 * loads the stored pattern and installs the finish listener that checks each drawing. A match, the
 * back button or a low battery stops the service, and onDestroy removes the overlay and
 * unregisters the battery receiver.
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
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import alrilia.calllock.callsecurity.pattern.PatternView;

import java.util.List;

public class PatternServices extends Service {
    private WindowManager windowManager;
    private LinearLayout rootLayout;
    private PatternView patternView;
    private TextView tipsView;
    /**
     * When true, each drawing is compared with savedPattern. When false, a drawing of at least
     * four dots is recorded as the new savedPattern. setupPattern sets it to true before any
     * drawing can finish.
     */
    private boolean isSetupMode;
    /**
     * The pattern string that drawings are compared against, loaded in setupPattern.
     */
    private String savedPattern = "";
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    View overlayView;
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
                stopService(new Intent(getApplicationContext(), PatternServices.class));
            }
        }
    };

    public PatternServices() {

    }


    /**
     * Must run after onCreate has looked up patternView and tipsView, because it uses both right
     * away.
     */
    private void setupPattern() {

        patternView.setIsSetup(true);
        isSetupMode = true;
        prefs = getSharedPreferences("setting", Context.MODE_PRIVATE);
        // Read once here, so a pattern saved while the overlay is up is not seen until the service
        // is created again.
        this.savedPattern = prefs.getString("keyPATTERN","");
        tipsView.setText(getResources().getString(R.string.draw_to_unlock));

        patternView.setOnFinishListener(new PatternView.OnFinishListener() {
            @Override
            public boolean onFinish(PatternView v, List<Integer> selectionOrder, String pattern) {
                // The listener returns false for a wrong drawing or one with fewer than four dots,
                // and true otherwise; the value is handed back to PatternView.
                boolean finishNow = true;
                if (isSetupMode) {
                    // On a match a long toast shows the valid text. The stop is posted on
                    // patternView with a 1000 ms delay, so it runs on the UI thread while the
                    // overlay is still attached.
                    if (pattern.equals(savedPattern)) {
                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.valid), Toast.LENGTH_LONG).show();
                        patternView.postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        stopService(new Intent(getApplicationContext(), PatternServices.class));
                                    }
                                }, 1000);
                    } else {
                        tipsView.setText(
                                getResources().getString(R.string.try_again));
                        // Sets finishNow to false and shows try_again, so the user can draw again
                        // against the same savedPattern.
                        finishNow = false;
                    }
                } else {
                    // Fewer than four dots is refused with the connect_4dots hint. Otherwise the
                    // drawing becomes savedPattern and the mode switches to comparing, so the next
                    // drawing must repeat it.
                    if (selectionOrder.size() < 4) {
                        tipsView.setText(
                                getResources().getString(R.string.connect_4dots));
                        finishNow = false;
                    } else {
                        isSetupMode = true;
                        savedPattern = pattern;
                        tipsView.setText(
                                getResources().getString(R.string.draw_to_confirm));
                    }
                }
                return finishNow;
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @SuppressLint("InflateParams")
    @Override
    public void onCreate() {
        super.onCreate();
        rootLayout = new LinearLayout(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(layoutParams);


        this.windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);

        // A full-screen TYPE_TOAST window; FLAG_NOT_TOUCH_MODAL sends touches outside it to
        // windows behind, though the window covers the whole screen.
        WindowManager.LayoutParams wmlayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                                                                    WindowManager.LayoutParams.MATCH_PARENT,
                                                                    WindowManager.LayoutParams.TYPE_TOAST,
                                                                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                                                                            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                                                                    PixelFormat.TRANSLUCENT);

        wmlayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        wmlayoutParams.flags = wmlayoutParams.flags | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

        LayoutInflater li =(LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        overlayView = li.inflate(R.layout.windown_pattern, null);

        this.windowManager.addView(overlayView, wmlayoutParams);

        prefs = getSharedPreferences("setting", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        this.patternView = (PatternView)overlayView.findViewById(R.id.patternView);
        this.tipsView = (TextView) overlayView.findViewById(R.id.pattern_tips);

        backgroundSetting = prefs.getString("swBackground","off");
        blurSetting = prefs.getString("sw_bgBlur","off");
        bgPath = prefs.getString("bg","");

        lockImage = (ImageView) overlayView.findViewById(R.id.imgLayout);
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


        // btBackPT stops the service without any drawing, and onDestroy then removes the overlay.
        overlayView.findViewById(R.id.btBackPT).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopService(new Intent(getApplicationContext(), PatternServices.class));
            }
        });


        // Runs after the views are found and before the battery receiver is registered.
        setupPattern();

        // ACTION_BATTERY_CHANGED is sticky, so the current level arrives at once and a low battery
        // closes the overlay right after it opens.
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


}
