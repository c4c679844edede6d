/*
 * Feeds a real SMS broadcast to the manifest's SmsListener and checks what it does with the
 * "SettingSB" settings: blink the camera torch, take a wake lock and vibrate, or do nothing at all
 * when they are unset. The torch is switched from a timer thread, so the tests mix real sleeps
 * with advancing the main looper.
 */
package alrilia.calllock.callsecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SmsListenerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Broadcasts an SMS as the system does and returns the receiver that the manifest registers. */
    private SmsListener receiveSms() {
        Bundle extras = new Bundle();
        // An SMS-DELIVER PDU from +31641600986 reading "How are you?".
        extras.putSerializable("pdus", new Object[]{hex("07911326040000F0040B911346610089F60000208062917314080CC8F71D14969741F977FD07")});
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED").putExtras(extras);
        // The listener taken from the receivers matching this intent, so its camera and timer
        // fields can be checked after the broadcast.
        SmsListener listener = (SmsListener) shadowOf(app).getReceiversForIntent(sms).get(0);
        app.sendBroadcast(sms);
        shadowOf(Looper.getMainLooper()).idle();
        return listener;
    }

    private static byte[] hex(String s) {
        // Two hex characters per byte, so the string's length must be even; "F0" parses to 240 and
        // casts to -16.
        byte[] bytes = new byte[s.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    private static String flashMode(Camera camera) {
        return camera.getParameters().getFlashMode();
    }

    @Test
    public void smsBlinksTheTorchWakesTheScreenAndVibrates() throws Exception {
        // Short timings: sbSMS 20, sbOn and sbOff 200 and sbBlinkSMS 3000, all in milliseconds as
        // MainActivity saves them.
        app.getSharedPreferences("SettingSB", 0).edit().putString("sms", "ON").putString("screen_sms", "ON")
                .putString("vibrate_sms", "ON").putInt("sbSMS", 20).putInt("sbOn", 200).putInt("sbOff", 200)
                .putInt("sbBlinkSMS", 3000).apply();
        SmsListener listener = receiveSms();
        Camera camera = listener.camera;

        // Polls wall time for up to 5 s, since the torch is switched from a timer thread, not the
        // main looper.
        long deadline = System.currentTimeMillis() + 5000;
        while (!Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode(camera)) && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode(camera));
        // Advances the looper by the 3000 ms set as sbBlinkSMS, then sleeps so the timer thread
        // can act before the torch is checked off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        Thread.sleep(500);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode(camera));
        // The camera is released for other apps once the blinking stops.
        assertTrue(shadowOf(camera).isReleased());
        assertNull(listener.camera);

        assertNotNull(ShadowPowerManager.getLatestWakeLock());
        assertEquals(600, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void unsetSettingsDoNothing() throws Exception {
        SmsListener listener = receiveSms();
        // Real time well past the 500 ms default period, so a timer that had started would have
        // run.
        Thread.sleep(700);
        assertNull(listener.timer);
        assertNull(listener.camera);
        assertNull(ShadowPowerManager.getLatestWakeLock());
        assertEquals(0, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }
}
