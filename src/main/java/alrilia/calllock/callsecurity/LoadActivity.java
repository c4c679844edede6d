/*
 * Shows a five-second loading screen whose five indicator buttons switch from load_xam to load_den
 * one by one, then opens MainActivity and finishes itself. A CountDownTimer with a one-second
 * interval redraws the indicators in onTick. Its onFinish hands over to MainActivity and also
 * calls hideOverlay from BaseActivity, printing any exception that call throws.
 */
package alrilia.calllock.callsecurity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.widget.Button;

public class LoadActivity extends BaseActivity {

    Button indicator1, indicator2, indicator3, indicator4,indicator5;
    CountDownTimer countDownTimer;
    int countdownSeconds = 5;
    /**
     * 5 * 1000 = 5000 ms, computed in the field initializer, so a later change to countdownSeconds
     * does not change the timer length.
     */
    long totalMillis = countdownSeconds * 1000;
    long secondsLeft;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.load_activity);

        getSupportActionBar().hide();

        indicator1 = (Button)findViewById(R.id.bt1);
        indicator2 = (Button)findViewById(R.id.bt2);
        indicator3 = (Button)findViewById(R.id.bt3);
        indicator4 = (Button)findViewById(R.id.bt4);
        indicator5 = (Button)findViewById(R.id.bt5);


        countDownTimer = new CountDownTimer(totalMillis, 1000) {
            public void onTick(long millisUntilFinished) {

                // Integer division truncates the remaining time. For example, 3998 ms gives 3, so
                // a tick that arrives just under a whole second falls into the lower branch.
                secondsLeft = millisUntilFinished/1000;
                // Cases 5 and 4 both mark only the first indicator with load_den, so the first two
                // ticks look the same. Each later case adds one more load_den indicator.
                if(secondsLeft==5){
                    indicator1.setBackgroundResource(R.drawable.load_den);
                    indicator2.setBackgroundResource(R.drawable.load_xam);
                    indicator3.setBackgroundResource(R.drawable.load_xam);
                    indicator4.setBackgroundResource(R.drawable.load_xam);
                    indicator5.setBackgroundResource(R.drawable.load_xam);
                }
                else if (secondsLeft==4){
                    indicator1.setBackgroundResource(R.drawable.load_den);
                    indicator2.setBackgroundResource(R.drawable.load_xam);
                    indicator3.setBackgroundResource(R.drawable.load_xam);
                    indicator4.setBackgroundResource(R.drawable.load_xam);
                    indicator5.setBackgroundResource(R.drawable.load_xam);
                }
                else if (secondsLeft==3){
                    indicator1.setBackgroundResource(R.drawable.load_den);
                    indicator2.setBackgroundResource(R.drawable.load_den);
                    indicator3.setBackgroundResource(R.drawable.load_xam);
                    indicator4.setBackgroundResource(R.drawable.load_xam);
                    indicator5.setBackgroundResource(R.drawable.load_xam);
                }
                else if (secondsLeft==2){
                    indicator1.setBackgroundResource(R.drawable.load_den);
                    indicator2.setBackgroundResource(R.drawable.load_den);
                    indicator3.setBackgroundResource(R.drawable.load_den);
                    indicator4.setBackgroundResource(R.drawable.load_xam);
                    indicator5.setBackgroundResource(R.drawable.load_xam);
                }
                else if (secondsLeft==1){
                    indicator1.setBackgroundResource(R.drawable.load_den);
                    indicator2.setBackgroundResource(R.drawable.load_den);
                    indicator3.setBackgroundResource(R.drawable.load_den);
                    indicator4.setBackgroundResource(R.drawable.load_den);
                    indicator5.setBackgroundResource(R.drawable.load_xam);
                }

            }
            // The fifth indicator turns load_den only here. MainActivity is started before this
            // activity finishes. hideOverlay runs last, and any exception it throws is only
            // printed, so the hand-over still completes.
            public void onFinish() {
                indicator5.setBackgroundResource(R.drawable.load_den);
                countDownTimer.cancel();
                Intent intent = new Intent(LoadActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
                try {
                    hideOverlay();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }
}
