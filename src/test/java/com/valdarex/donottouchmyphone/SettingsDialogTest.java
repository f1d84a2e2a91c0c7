/*
 * Opens the settings dialog from the options menu and works its checkbox, sliders and alarm sound
 * picker. The tests check that each change is saved to settings row 1 with a Saved toast and shown
 * again on reopening. The picker plays a preview on each tap, releases the previous player, and
 * saves only when the positive button is pressed. The helpers idle the main looper after clicks,
 * so posted work runs before the asserts.
 */
package com.valdarex.donottouchmyphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The settings dialog and the alarm sound picker. */
@RunWith(RobolectricTestRunner.class)
public class SettingsDialogTest {

    static Dialog openSettings(MainActivity activity) {
        // The latest dialog shown after clicking the settings item is taken to be the settings
        // dialog.
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        return ShadowDialog.getLatestDialog();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void eachChangeSavesWithToastAndShowsWhenReopened() {
        MainActivity activity = MainActivityTest.start();
        Dialog dialog = openSettings(activity);
        // Defaults: a 150-second duration, 100% volume and the Train Whistle sound.
        assertEquals("150 seconds", text(dialog, R.id.textViewDurationValume));
        assertEquals("100%", text(dialog, R.id.textViewValume));
        assertEquals("Train Whistle", text(dialog, R.id.textViewSoundSettingDes));

        ((CheckBox) dialog.findViewById(R.id.checkBoxIsInfintyLooper)).setChecked(true);
        // Ticking the checkbox saves it at once, stored as 1, with a Saved toast.
        assertEquals(1, new DatabaseHandler(activity).getApp_Settings(1).getAs_is_infinity());
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());

        // The toast is reset so the next check sees a Saved toast from the sliders, not the one
        // left by the checkbox.
        ShadowToast.reset();
        // Progress 49 saves a volume of 50 and progress 29 saves a duration of 30, so both are
        // stored as progress plus one.
        MainActivityTest.release((SeekBar) dialog.findViewById(R.id.seekBarValume), 49);
        MainActivityTest.release((SeekBar) dialog.findViewById(R.id.seekBarDurationValue), 29);
        App_Settings saved = new DatabaseHandler(activity).getApp_Settings(1);
        assertEquals(50, saved.getAs_volume());
        assertEquals(30, saved.getAs_duration());
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());

        dialog.findViewById(R.id.imageViewCloseDialog).performClick();
        assertFalse(dialog.isShowing());

        Dialog again = openSettings(activity);
        assertEquals("50%", text(again, R.id.textViewValume));
        assertEquals("30 seconds", text(again, R.id.textViewDurationValume));
        assertTrue(((CheckBox) again.findViewById(R.id.checkBoxIsInfintyLooper)).isChecked());
    }

    static AlertDialog openPicker(Dialog settings) {
        settings.findViewById(R.id.RLAlarmSound).performClick();
        // Idles the main looper so work posted by the click, including showing the picker, runs
        // before the latest dialog is taken.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(AlertDialog picker, int position) {
        ListView list = picker.getListView();
        // Passing the position as the id as well mimics a user tap, so the picker's item click
        // listener runs.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void pickerListsSoundsPreviewsAndSavesOnlyOnSave() {
        // Each sound reports one second, and AsyncTasks run on the calling thread, so the preview
        // is prepared and played before the asserts.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = screen.get();
        Dialog settings = openSettings(activity);

        AlertDialog picker = openPicker(settings);
        ListView list = picker.getListView();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Beep", list.getAdapter().getItem(0));
        assertEquals("Train Whistle", list.getAdapter().getItem(1));
        // Train Whistle, the saved sound, is checked when the picker opens, and saving without a
        // change keeps it.
        assertEquals(1, list.getCheckedItemPosition());
        press(picker, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Train Whistle", new DatabaseHandler(activity).getApp_Settings(1).getAs_sound());

        picker = openPicker(settings);
        tap(picker, 1);
        // This is the first tap's preview player. Tapping another sound must release it (state
        // END) and play a new one.
        MediaPlayer previewed = activity.mMediaPlayer;
        tap(picker, 0);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(previewed).getState());
        assertTrue(activity.mMediaPlayer.isPlaying());
        press(picker, DialogInterface.BUTTON_POSITIVE);
        // Save stops the preview, stores Beep, updates the settings text and shows a Saved toast.
        assertFalse(activity.mMediaPlayer.isPlaying());
        assertEquals("Beep", new DatabaseHandler(activity).getApp_Settings(1).getAs_sound());
        assertEquals("Beep", text(settings, R.id.textViewSoundSettingDes));
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());

        picker = openPicker(settings);
        tap(picker, 1);
        // Cancelling after previewing Train Whistle stops the preview and keeps Beep everywhere.
        press(picker, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.mMediaPlayer.isPlaying());
        assertEquals("Beep", new DatabaseHandler(activity).getApp_Settings(1).getAs_sound());
        assertEquals("Beep", text(settings, R.id.textViewSoundSettingDes));
        // Destroying the activity must release the last preview player.
        screen.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(activity.mMediaPlayer).getState());
    }
}
