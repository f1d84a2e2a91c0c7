/*
 * Opens the history screen the way the user does, after inserting history rows with chosen times
 * straight into the database. It then reads each row's text through the list adapter. The tests
 * cover the newest-first order, the empty label, deleting checked rows through the list's action
 * mode, and a database upgrade that keeps the settings but empties the history.
 */
package com.valdarex.donottouchmyphone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.view.ActionMode;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The history list, deleting checked rows, the database upgrade. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /** Opens the history the way the user does: the main screen's floating button. */
    static HistoryActivity openHistory(String... times) {
        MainActivity main = MainActivityTest.start();
        DatabaseHandler db = new DatabaseHandler(main);
        for (String time : times) {
            ContentValues row = new ContentValues();
            row.put(DatabaseHandler.KEY_H_DATETIME, time);
            // Inserting raw text instead of calling insertHistory lets each test pick exact times,
            // and the list must show them back unchanged.
            db.getWritableDatabase().insert(DatabaseHandler.TABLE_APP_HISTORY, null, row);
        }
        main.findViewById(R.id.fab).performClick();
        // Building from the intent the fab started checks that the button launches this activity.
        // setup brings it to resumed, so the list is filled.
        return Robolectric.buildActivity(HistoryActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    static String row(HistoryActivity history, int position) {
        ListView list = history.getListView();
        // getView is given no recycled view, so the row is built fresh and shows the adapter's
        // formatted time.
        return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
    }

    @Test
    public void listsNewestFirstAndShowsEmptyLabelOnlyWithoutRows() {
        HistoryActivity empty = openHistory();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.textViewEmpty).getVisibility());
        assertEquals(0, empty.getListView().getCount());

        // The later time was inserted last but must appear at position 0, so the list is ordered
        // by time, newest first.
        HistoryActivity history = openHistory("2026-12-01 08:00:00", "2026-12-02 09:30:15");
        assertEquals(View.GONE, history.findViewById(R.id.textViewEmpty).getVisibility());
        assertEquals("2026-12-02 09:30:15", row(history, 0));
        assertEquals("2026-12-01 08:00:00", row(history, 1));
    }

    @Test
    public void deletesExactlyTheCheckedRows() {
        HistoryActivity history = openHistory("2026-12-01 08:00:00", "2026-12-02 09:00:00", "2026-12-03 10:00:00");
        ListView list = history.getListView();
        list.setItemChecked(0, true);
        list.setItemChecked(2, true);
        // ListView keeps its multi-choice action mode in the private field mChoiceActionMode.
        // Checking items starts the mode, and reflection reads it here to check its title and run
        // its menu.
        ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
        assertEquals("2 selected", mode.getTitle().toString());

        // Deleting positions 0 and 2 of three leaves only the middle row, both in the list and in
        // the database.
        mode.getMenu().performIdentifierAction(R.id.item_delete, 0);
        assertEquals("2 item Deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(1, history.getListView().getCount());
        assertEquals("2026-12-02 09:00:00", row(history, 0));
        assertEquals(1, new DatabaseHandler(history).getAllhistories().size());
    }

    @Test
    public void upgradeKeepsSettingsAndEmptiesHistory() {
        DatabaseHandler db = new DatabaseHandler(MainActivityTest.start());
        ContentValues delay = new ContentValues();
        delay.put(DatabaseHandler.KEY_AS_DELAY, 42);
        db.update_cond(DatabaseHandler.TABLE_APP_SETTINGS, delay, "as_id=?", new String[] {"1"});
        db.insertHistory();

        // onUpgrade is called directly, from version 1 to 2. The saved delay of 42 and the default
        // sound must survive, and the history must be emptied.
        db.onUpgrade(db.getWritableDatabase(), 1, 2);
        assertEquals(42, db.getApp_Settings(1).getAs_delay());
        assertEquals("Train Whistle", db.getApp_Settings(1).getAs_sound());
        assertEquals(0, db.getAllhistories().size());
    }
}
