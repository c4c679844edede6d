package alrilia.calllock.callsecurity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telephony.gsm.SmsMessage;
import android.view.SurfaceHolder;
import android.widget.Toast;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Reacts to SMS_RECEIVED by blinking the camera torch, waking the screen and vibrating, each
 * enabled by an "ON" value in the "SettingSB" preferences.
 */
public class SmsListener extends BroadcastReceiver {

	int smsPeriod;
	int offDuration;
	int onDuration;
	int blinkDuration;
	boolean blinking = false;
	boolean torchOn = false;

	Context context;
	SurfaceHolder surfaceHolder;

	Camera camera;

	BlinkTask blinkTask;

	Timer timer;

	private void openCamera() {

		try {
			// Camera.open throws while an earlier SMS or another app still holds the camera.
			camera = Camera.open();
			camera.setPreviewDisplay(surfaceHolder);

		} catch (IOException ex) {
			Toast.makeText(context, ex.toString(), Toast.LENGTH_LONG).show();
		} catch (RuntimeException ex) {
			ex.printStackTrace();
		}
	}

	private void turnTorchOn() {

		Camera.Parameters params = camera.getParameters();
		params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		camera.setParameters(params);
		camera.startPreview();
		torchOn = true;
	}

	private void turnTorchOff() {

		Camera.Parameters params = camera.getParameters();
		params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		camera.setParameters(params);
		camera.stopPreview();
		torchOn = false;
	}

	// Alternates the torch on and off on each timer tick
	private class BlinkTask extends TimerTask {
		int count = 0;

		private void blink() {

			// count is incremented before blink, so tick 1 (count 1) turns the torch off, tick 2
			// turns it on, and so on.
			switch (count % 2) {
			case 0:
				turnTorchOn();
				try {
					// The sleep runs on the timer thread, so each tick takes at least onDuration
					// or offDuration on top of the period.
					Thread.sleep(onDuration);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				break;
			case 1:
				turnTorchOff();
				try {
					Thread.sleep(offDuration);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				break;
			}
		}

		private void flashOff() {

			turnTorchOff();
		}

		@Override
		public void run() {

			count++;
			this.blink();

		}
	}

	// Turns the torch off, stops the timer and releases the camera, if a blink still holds it.
	private void stopBlinking() {
		if (camera != null) {
			blinkTask.flashOff();
			blinkTask.cancel();
			timer.cancel();
			timer.purge();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onReceive(final Context context, Intent in) {
		SharedPreferences pStart = context.getSharedPreferences("SettingSB", Context.MODE_PRIVATE);
		pStart.edit();

		// Durations are in milliseconds, and the defaults apply only when a key was never saved.
		smsPeriod = pStart.getInt("sbSMS", 500);
		blinkDuration = pStart.getInt("sbBlinkSMS", 5000);
		// Only the exact strings "ON" and "OFF" act; any other value, including the empty default,
		// does nothing for that feature.
		String sms = pStart.getString("sms", "");
		String screensms = pStart.getString("screen_sms", "");
		String vibratesms = pStart.getString("vibrate_sms", "");
		offDuration = pStart.getInt("sbOff", 500);
		onDuration = pStart.getInt("sbOn", 500);

		if (sms.equals("ON")) {
			if (in.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
				Bundle bundle = in.getExtras();
				SmsMessage[] msgs = null;

				if (bundle != null) {
					// retrieve the SmsMessage from receiver intent
					try {
						Object[] pdus = (Object[]) bundle.get("pdus");
						msgs = new SmsMessage[pdus.length];
						for (int i = 0; i < msgs.length; i++) {
							msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
							String msg = "From: "
									+ msgs[i].getOriginatingAddress()
									+ "\nSms: " + msgs[i].getMessageBody();

						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Each time this point is reached on the same instance the flag flips: true
					// opens the camera and starts a new timer, false stops the running one. The
					// camera is held only while blinking, and when it can't be had there is no blink.
					blinking = !blinking;
					if (blinking) {
						openCamera();
						blinking = camera != null;
					}
					if (blinking) {

						blinkTask = new BlinkTask();
						timer = new Timer();
						// The first tick comes after 500 ms, then one every smsPeriod ms (default
						// 500).
						timer.schedule(blinkTask, 500, smsPeriod);

						// Stop blinking after the configured duration
						Handler mHandler = new Handler();
						// The Handler uses the receiving thread's looper; after blinkDuration
						// (default 5000 ms) it turns the torch off, stops the timer and releases the
						// camera, unless a second SMS did so first.
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {

								stopBlinking();

							}
						}, blinkDuration);

					} else {

						stopBlinking();

					}

				}
			}
		} else if (sms.equals("OFF")) {
			System.out.println(">>> : STOP");
		}

		if (screensms.equals("ON")) {

			PowerManager pm = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);
			@SuppressWarnings("deprecation")
			PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
					| PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
			// ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire; releasing at once leaves the
			// normal screen timeout in charge.
			wl.acquire();
			wl.release();

		} else if (screensms.equals("OFF")) {
			System.out.println(">>> : Screen off");
		}

		if (vibratesms.equals("ON")) {
			Vibrator pVibrator = (Vibrator) context
					.getSystemService(Context.VIBRATOR_SERVICE);
			// Vibrates for 600 ms.
			pVibrator.vibrate(600);
		} else if (vibratesms.equals("OFF")) {
			System.out.println(">>> : Vibrate off");
		}
	}
}
