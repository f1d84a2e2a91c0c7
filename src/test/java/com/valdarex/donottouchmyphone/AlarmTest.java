/*
 * Drives the main screen's on/off button against a shadow accelerometer. arm() presses the button,
 * builds the service it started, sends one resting reading and idles 10 seconds of main-looper
 * time until the button reads ON. read() delivers one reading and idles the looper so the
 * service's broadcasts reach the activity before the asserts run. The tests check these points: a
 * small change is ignored; a larger one plays a looping alarm and logs a history row; the alarm's
 * duration, and a closed or restarted service, decide when the button goes OFF.
 */
package com.valdarex.donottouchmyphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.ArrayList;

/** Arming, the motion alarm and its duration timer, the close confirmation. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    Application app;
    SensorManager sensors;
    Sensor accelerometer;
    MainActivity activity;
    Button button;
    /**
     * Incremented before each reading, so every event gets a distinct, increasing timestamp that
     * starts at 1 in each test.
     */
    long time;

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000000, 0)); // longer than a test: Robolectric's looping player spins at its end
        app = RuntimeEnvironment.getApplication();
        sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is added to the shadow sensor manager before the activity and service
        // are built, so the service built later can find it and listen to it.
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        activity = MainActivityTest.start();
        button = activity.findViewById(R.id.buttonOnOffTemp);
    }

    void read(float x, float y, float z) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {x, y, z}).setTimestamp(++time).build());
        // Runs anything the listener posted, such as the status broadcast to the activity, before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the button, runs the service it starts and counts the delay down. */
    ShakeWakeupService arm() {
        button.performClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ShakeWakeupService.class.getName(), started.getComponent().getClassName());
        ShakeWakeupService service = Robolectric.buildService(ShakeWakeupService.class, started).create().get();
        read(0, 0, 9.8f);
        // During the countdown the button shows the seconds left, between 1 and the default delay
        // of 10.
        int secondsLeft = Integer.parseInt(button.getText().toString());
        assertTrue(secondsLeft > 0 && secondsLeft <= 10);
        // Ten seconds covers the default delay of 10, so the service is armed after this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("ON", button.getText().toString());
        return service;
    }

    /** The first moved reading sets the alarm off; the next one carries the "moved" broadcast. */
    void moveWhileArmed() {
        read(3, 0, 9.8f);
        read(3, 0, 9.8f);
    }

    @Test
    public void armsAfterCountdownAndPressingAgainDisarms() {
        arm();
        assertEquals(R.drawable.round_shape_on, shadowOf(button.getBackground()).getCreatedFromResId());
        assertNull(shadowOf(app).getNextStoppedService());

        button.performClick();
        assertEquals(ShakeWakeupService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals("OFF", button.getText().toString());
    }

    @Test
    public void movedReadingPlaysLoopingAndLogsSmallOneDoesNot() {
        ShakeWakeupService service = arm();
        // Readings that differ by 0.4 or less on each axis stay under the default threshold of
        // 0.5, which is slider value 1 halved. So no player is created and nothing is logged; the
        // 1.5 change on y goes over it.
        read(0.4f, -0.4f, 9.5f);
        assertNull(service.mp);
        assertEquals(0, new DatabaseHandler(app).getAllhistories().size());

        read(0, 1.5f, 9.8f);
        assertTrue(service.mp.isPlaying());
        assertTrue(service.mp.isLooping());
        ArrayList<History> logged = new DatabaseHandler(app).getAllhistories();
        assertEquals(1, logged.size());
        // The stored time text must parse back to within a minute of now.
        assertTrue(Math.abs(logged.get(0).getH_datetime().getTime() - System.currentTimeMillis()) < 60_000);
    }

    @Test
    public void movedBroadcastAnimatesAndDurationEndsInOff() {
        ShakeWakeupService service = arm();
        moveWhileArmed();
        assertTrue(button.getBackground() instanceof AnimationDrawable);

        // 150 seconds is the default alarm duration. When it ends, the activity shows OFF and
        // stops the service.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(150));
        assertEquals("OFF", button.getText().toString());
        assertEquals(ShakeWakeupService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Robolectric only records the stop, so onDestroy is called here by hand, and it must stop
        // the player.
        service.onDestroy();
        assertFalse(service.mp.isPlaying());
    }

    @Test
    public void laterMovedReadingStartsNoTimerThatOutlivesTheAlarm() {
        ShakeWakeupService service = arm();
        moveWhileArmed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        read(3, 0, 9.8f);
        button.performClick();
        service.onDestroy();

        arm();
        // The first alarm started at about 10 seconds of looper time, so its 150-second duration
        // would end near 160. That falls inside this window, from 80 to 200. The button staying ON
        // shows that no timer left over from the earlier alarm fired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        assertEquals("ON", button.getText().toString());
    }

    @Test
    public void countdownEndsWithServiceAndFirstLateReadingIsTheReference() {
        button.performClick();
        Intent started = shadowOf(app).getNextStartedService();
        // The service is destroyed before its countdown ends, so after ten seconds the button must
        // not read ON.
        Robolectric.buildService(ShakeWakeupService.class, started).create().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNotEquals("ON", button.getText().toString());

        ShakeWakeupService service = Robolectric.buildService(ShakeWakeupService.class, started).create().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("ON", button.getText().toString());
        // No reading came before this countdown, so this first late resting reading only becomes
        // the reference. Only the next, differing reading sets the alarm off.
        read(0, 0, 9.8f);
        assertNull(service.mp);
        read(0, 1.5f, 9.8f);
        assertTrue(service.mp.isPlaying());
    }

    @Test
    public void infiniteLoopingStartsTheDurationAgain() {
        ((CheckBox) SettingsDialogTest.openSettings(activity).findViewById(R.id.checkBoxIsInfintyLooper)).setChecked(true);
        arm();
        moveWhileArmed();

        // 300 seconds is two default durations. With infinite looping, the duration starts again,
        // so the button stays ON and the service is never stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(300));
        assertEquals("ON", button.getText().toString());
        assertNull(shadowOf(app).getNextStoppedService());
    }

    @Test
    public void backAsksBeforeClosing() {
        // The back press is answered No first, which must leave the activity open. It is then
        // answered Yes, which must finish the activity and stop the service.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        SettingsDialogTest.press(ask, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ask = (AlertDialog) ShadowDialog.getLatestDialog();
        SettingsDialogTest.press(ask, DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertEquals(ShakeWakeupService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
