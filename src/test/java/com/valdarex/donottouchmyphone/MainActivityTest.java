/*
 * Starts the main activity on a fresh database, reads its texts and moves its sliders the way a
 * finger lift would. The tests check the default values shown and saved in settings row 1, that
 * the released sliders save and show again on the next start, and that the status broadcast
 * receiver is registered once per visible period.
 */
package com.valdarex.donottouchmyphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The main screen and its two sliders. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static MainActivity start() {
        // setup takes the activity through create, start and resume and makes it visible, so its
        // views and listeners are ready.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void release(SeekBar bar, int progress) {
        bar.setProgress(progress);
        // setProgress alone does not end a drag. Calling onStopTrackingTouch, as lifting the
        // finger would, makes the activity run its release handling.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    @Test
    public void opensOnFreshDatabaseWithDefaults() {
        MainActivity activity = start();
        assertNotNull(activity.getSupportActionBar());
        assertNotNull(activity.findViewById(R.id.fab));
        assertNotNull(activity.findViewById(R.id.adView));
        // Fresh defaults: the sensibility slider's 1 halved gives 0.5, the delay is 10 seconds and
        // the sound is Train Whistle.
        assertEquals("0.5°", text(activity, R.id.textViewSensor));
        assertEquals("10 seconds", text(activity, R.id.textViewDelay));
        assertEquals("OFF", text(activity, R.id.buttonOnOffTemp));
        App_Settings saved = new DatabaseHandler(activity).getApp_Settings(1);
        assertEquals(10, saved.getAs_delay());
        assertEquals("Train Whistle", saved.getAs_sound());
    }

    @Test
    public void releasedSlidersSaveRowOneAndShowOnNextStart() {
        MainActivity activity = start();
        // Delay progress 4 shows 5 seconds, so the delay is progress plus one. Sensor progress 3
        // stores sensibility 4 and shows 4 / 2 = 2.0.
        release((SeekBar) activity.findViewById(R.id.seekBarDelay), 4);
        release((SeekBar) activity.findViewById(R.id.seekBarSensor), 3);
        assertEquals("5 seconds", text(activity, R.id.textViewDelay));
        assertEquals("2.0°", text(activity, R.id.textViewSensor));
        // Unlike the settings dialog, the main sliders save without a toast.
        assertNull(ShadowToast.getLatestToast());

        App_Settings saved = new DatabaseHandler(activity).getApp_Settings(1);
        assertEquals(5, saved.getAs_delay());
        assertEquals(4, saved.getAs_sensibility());

        MainActivity again = start();
        assertEquals("5 seconds", text(again, R.id.textViewDelay));
        assertEquals("2.0°", text(again, R.id.textViewSensor));
        // The delay slider is restored to 4, the saved 5 minus one.
        assertEquals(4, ((SeekBar) again.findViewById(R.id.seekBarDelay)).getProgress());
    }

    static int statusReceivers() {
        // Counts the receivers matching the service's broadcast action, so a receiver registered
        // twice counts twice.
        return shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(ShakeWakeupService.MY_ACTION)).size();
    }

    @Test
    public void resumeWithoutStopKeepsOneStatusReceiver() {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        // Pause and resume without a stop must leave one receiver. A stop must unregister it, and
        // restart plus resume registers exactly one again.
        screen.pause().resume();
        assertEquals(1, statusReceivers());
        screen.pause().stop();
        assertEquals(0, statusReceivers());
        screen.restart().resume();
        assertEquals(1, statusReceivers());
    }
}
