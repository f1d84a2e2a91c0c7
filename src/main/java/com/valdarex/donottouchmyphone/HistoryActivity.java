/*
 * Lists the history rows newest first and lets the user select several rows in a contextual action
 * mode and delete them. fillListView reloads the rows into a new HistoryAdapter and shows or hides
 * the empty-state text. The multi-choice listener copies each check change into the adapter's
 * selection map and a running count. The delete action turns the selected positions into DELETE
 * statements, runs them, and then reloads the list.
 */
package com.valdarex.donottouchmyphone;

import android.app.ListActivity;
import android.os.Bundle;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Map;

public class HistoryActivity extends ListActivity  {

    DatabaseHandler db;
    ArrayList<History> historyArrayList ;
    HistoryAdapter historyAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        db=new DatabaseHandler(HistoryActivity.this);
        fillListView();
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                Log.e("clicked", "onItemLongClick");
                // Toggles the row against the adapter's own record. Because the list is in modal
                // multi-choice mode, checking a row starts the action mode and triggers
                // onItemCheckedStateChanged.
                getListView().setItemChecked(i, !historyAdapter.isPositionChecked(i));
                return false;
            }
        });
        getListView().setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            // Counts the checked rows for the title. For example, checking rows 0 and 2 and then
            // unchecking 0 shows "1 selected". The count is reset whenever a new action mode
            // opens.
            private int nr = 0;
            @Override
            public void onItemCheckedStateChanged(ActionMode actionMode, int i, long l, boolean b) {
                Log.e("clicked", "onItemCheckedStateChanged");
                if (b) {
                    nr ++;
                    historyAdapter.setNewSelection(i, b);

                } else {
                    nr--;
                    historyAdapter.removeSelection(i);
                }

                actionMode.setTitle(nr+" selected");
            }
            @Override
            public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                Log.e("clicked", "onCreateActionMode");
                nr = 0;
                MenuInflater inflater = getMenuInflater();
                inflater.inflate(R.menu.contextual_menu, menu);
                return true;
            }
            @Override
            public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                Log.e("clicked", "onPrepareActionMode");
                return false;
            }
            @Override
            public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                Log.e("clicked", "onActionItemClicked");
                switch (menuItem.getItemId()) {
                    case R.id.item_delete:
                        int count_deleted;
                        ArrayList<String> arrayListQueryis = new ArrayList<String>();
                        // The selection keys are list positions, mapped back to History objects
                        // through historyArrayList, which holds the same list the adapter shows.
                        for (Map.Entry <Integer,Boolean> entry : historyAdapter.getmSelection().entrySet()) {
                            History historyForDelete = historyArrayList.get(entry.getKey());
                            if (historyForDelete.getH_id() > 0) {
                                // The id is an int read from the database, so it is concatenated
                                // into the statement rather than bound.
                                arrayListQueryis.add("DELETE FROM " + db.TABLE_APP_HISTORY + " where " + db.KEY_H_ID + " =" + historyForDelete.getH_id());
                            }

                        }
                        if (arrayListQueryis.size() > 0) {
                            // Returns the number of statements run, which here equals
                            // arrayListQueryis.size().
                            count_deleted = db.execMultiStatuements(arrayListQueryis);
                            String toast_string = null;
                            if (count_deleted > 1) {
                                toast_string = arrayListQueryis.size() + " item Deleted";
                            } else {
                                toast_string = arrayListQueryis.size() + " item Deleted";
                            }
                            Toast.makeText(HistoryActivity.this, toast_string, Toast.LENGTH_SHORT).show();

                        }
                        // Rebuilds the list from the database, so the deleted rows disappear and
                        // positions match the new adapter.
                        fillListView();
                        nr = 0;
                        historyAdapter.clearSelection();
                        actionMode.finish();
                        break;
                    default:
                        break;
                }
                return false;
            }
            @Override
            public void onDestroyActionMode(ActionMode actionMode) {
                Log.e("clicked", "onDestroyActionMode");
                // Clearing here also covers the user closing the mode without deleting, so old
                // positions do not carry into the next selection.
                historyAdapter.clearSelection();
            }
        });
    }

/**
 * Replaces the adapter instead of updating it, so any selection held by the old adapter is dropped
 * with it.
 */
public  void fillListView(){
    historyArrayList = db.getAllhistories();
    historyAdapter=new HistoryAdapter(this,historyArrayList);
    getListView().setAdapter(historyAdapter);

    TextView textViewEmpty=findViewById(R.id.textViewEmpty);
    // The empty-state text shows only when the query returned no rows.
    if(historyArrayList.size()==0){textViewEmpty.setVisibility(View.VISIBLE);}else{
        textViewEmpty.setVisibility(View.GONE);
    }
}

}
