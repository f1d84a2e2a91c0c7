/*
 * Runs the main screen that arms and disarms ShakeWakeupService. It loads settings from row 1 of
 * the settings table, lets the user change them through sliders and a settings dialog, and writes
 * each change back to that row through updateSettings. The on/off button starts or stops the
 * service. The screen only shows on once the service broadcasts its status back, which MyReceiver
 * handles while registered between onResume and onStop. A broadcast with a moved extra starts a
 * button animation and a CountDownTimer, and sounds are listed from the my_sounds assets on a
 * background task and previewed through one shared MediaPlayer.
 */
package com.valdarex.donottouchmyphone;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;

public class MainActivity extends AppCompatActivity {

    /**
     * Becomes true only when MyReceiver gets serviceStatus true, and false only in
     * stopAlarmServices; starting the service does not set it, so a second click before the
     * broadcast arrives still takes the start branch of OnOffAlerm.
     */
    private boolean isOn = false;

    TextView textViewDelay,textViewSensor,textViewDurationValume,textViewSoundSettingDes,textViewValume;
    /**
     * Each slider-backed value is kept one above its slider progress, so progress 0 means 1;
     * tempPos holds the sound picked in the open picker until Save copies it into
     * currentSoundChoice.
     */
    int sensibility,delay,dourationAlarm,volumeSize, currentSoundChoice,tempPos;
    String soundChosend;
    Boolean isInfintyLooper;

    /**
     * Null means no alarm round is counting; stopAlarmServices cancels and nulls it so the next
     * moved broadcast builds a new one.
     */
    CountDownTimer timer;
    BroadcastReceiver myReceiver;
    IntentFilter intentFilter;
    Intent mIntent;
    ArrayAdapter<String> listSounds;
    DatabaseHandler db;
    Button onOffBut;
    MediaPlayer mMediaPlayer;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i=new Intent(MainActivity.this,HistoryActivity.class);
                startActivity(i);
            }
        });
        // The banner is paused, resumed and destroyed along with the activity in onPause, onResume
        // and onDestroy.
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        db=new DatabaseHandler(this);

        // Row 1 is the only settings row this screen reads or writes; when the returned id is
        // below 1, init is called on the object before its values are copied into the fields.
        App_Settings as=db.getApp_Settings(1);
        if(as.getAs_id()<1){
            as.init();
        }
        isInfintyLooper=as.getAs_is_infinity()>0?true:false;
        // The choice index starts at 0; the sound list, once loaded, points it at the saved sound.
        currentSoundChoice =0;
        tempPos= currentSoundChoice;
        soundChosend =as.getAs_sound();
        volumeSize=as.getAs_volume();
        Log.e("val",""+as.getAs_delay());

        // With infinite looping on, the saved duration is not loaded and each timer round lasts
        // 120 seconds; any later save then stores 120 as the duration.
        if(isInfintyLooper){
            dourationAlarm=120;
        }else{
            dourationAlarm=as.getAs_duration();
        }
        delay =as.getAs_delay();

        sensibility=as.getAs_sensibility();
        // Starts empty; MyAsyncTaskGetSound replaces it with the asset list before the picker is
        // shown.
        listSounds= new ArrayAdapter<String>(this,android.R.layout.select_dialog_singlechoice);
        // The same intent both starts and stops the service.
        mIntent =new Intent(MainActivity.this,ShakeWakeupService.class);

        textViewSensor=findViewById(R.id.textViewSensor);
        textViewSensor.setText(new GernalClass().sensibility_from_int_todouble(sensibility)+"°");
        SeekBar seekBarSensor=findViewById(R.id.seekBarSensor);
        // Progress is the stored value minus one, matching the +1 in onProgressChanged: a saved
        // sensibility of 5 sets progress 4 and reads back as 5.
        seekBarSensor.setProgress(sensibility-1);
        seekBarSensor.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                sensibility=progress+1;
                textViewSensor.setText(new GernalClass().sensibility_from_int_todouble(sensibility)+"°");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                 // Saving waits until the finger lifts, so dragging does not write to the database
                 // at every step; these main-screen sliders save without a toast.
                 updateSettings(false);
            }
        });

        textViewDelay=findViewById(R.id.textViewDelay);
        textViewDelay.setText(delay +" "+getString(R.string.seconds));
        SeekBar seekBarDelay=findViewById(R.id.seekBarDelay);
        seekBarDelay.setProgress(delay -1);
        seekBarDelay.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                delay =progress+1;

                textViewDelay.setText(delay +" "+getString(R.string.seconds));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                updateSettings(false);
            }
        });

        onOffBut=  findViewById(R.id.buttonOnOffTemp);
        onOffBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Whether this starts or stops depends on isOn, which only the receiver and
                // stopAlarmServices change.
                OnOffAlerm();
            }
        });

    }

    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }
    @Override
    protected void onResume() {
        //start local Receiver_Things
        intentFilter=new IntentFilter(Intent.ACTION_SCREEN_ON);
        // Screen on/off and the service's own action share one filter; the receiver only acts on
        // the serviceStatus and moved extras, so intents without them change nothing.
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(ShakeWakeupService.MY_ACTION);
        try {
            // A resume without a stop keeps the receiver that is still registered.
            if(myReceiver==null) {
                myReceiver = new MyReceiver();
                registerReceiver(myReceiver, intentFilter);
            }
        }catch(Exception ex){}
        super.onResume();

        if (mAdView != null) {
            mAdView.resume();
        }
    }
    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        // The preview player is released here and in playSound's swap; stopSound alone keeps it.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_temp, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        boolean b=false;
        int id = item.getItemId();
        // The settings item opens the dialog and reports the click as handled; other items go to
        // the default handling.
        if (id == R.id.action_settings) {
            customeDialog();
            b=true;
        }else{
            b=super.onOptionsItemSelected(item);
        }
        return b;
    }

    /**
     * Builds a new dialog each time it opens and points the shared text-view fields at its views,
     * so the sound picker's Save updates the label of the most recently opened settings dialog.
     */
    public void customeDialog(){
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.settings_dialog);

        //alarm duration
        textViewDurationValume=dialog.findViewById(R.id.textViewDurationValume);
        textViewDurationValume.setText(dourationAlarm +" "+getString(R.string.seconds));
        SeekBar seekBarDurationValue=dialog.findViewById(R.id.seekBarDurationValue);
        seekBarDurationValue.setProgress(dourationAlarm -1);
        seekBarDurationValue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                dourationAlarm=progress+1;
                textViewDurationValume.setText(dourationAlarm +" "+getString(R.string.seconds));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Re-reads the progress on release, which gives the same value onProgressChanged
                // already set, then saves with a toast.
                dourationAlarm=seekBar.getProgress()+1;
                updateSettings(true);
            }
        });

        //the infinity loop check box
        final CheckBox checkBoxIsInfintyLooper= dialog.findViewById(R.id.checkBoxIsInfintyLooper);
        checkBoxIsInfintyLooper.setChecked(isInfintyLooper);
        checkBoxIsInfintyLooper.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Toggling saves at once but leaves dourationAlarm unchanged, so the round length
                // only changes when the duration slider moves.
                isInfintyLooper=b;
                updateSettings(true);
            }
        });

        //volum sound
        textViewValume=dialog.findViewById(R.id.textViewValume);
        // Volume is a percentage starting at 1; only playSound reads it, turning it into a player
        // gain.
        textViewValume.setText(volumeSize +"%");
        SeekBar seekBarValume=dialog.findViewById(R.id.seekBarValume);
        seekBarValume.setProgress(volumeSize -1);
        seekBarValume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                volumeSize =progress+1;
                textViewValume.setText(volumeSize +"%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                volumeSize=seekBar.getProgress()+1;
                updateSettings(true);
            }
        });

        //dismiss the diaog
        ImageView imageViewCloseDialog=dialog.findViewById(R.id.imageViewCloseDialog);
        imageViewCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });



        RelativeLayout RLAlarmSound=dialog.findViewById(R.id.RLAlarmSound);
        textViewSoundSettingDes=dialog.findViewById(R.id.textViewSoundSettingDes);
        textViewSoundSettingDes.setText(soundChosend);
        RLAlarmSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This folder name must match the my_sounds prefix used in playSound.
                new MyAsyncTaskGetSound().execute("my_sounds");
            }
        });

        dialog.show();

    }

    /**
     * Writes all six in-memory settings, with infinite looping stored as 1 or 0, to the row whose
     * id is 1, using a new DatabaseHandler rather than the db field. The count of changed rows
     * picks the saved or error toast, and showMsg false skips both.
     */
    public void updateSettings(boolean showMsg){
        int infinitylooper_int=isInfintyLooper==true?1:0;
        ContentValues values = new ContentValues();
        values.put(DatabaseHandler.KEY_AS_DELAY, delay);
        values.put(DatabaseHandler.KEY_AS_SENSIBILITY, sensibility);
        values.put(DatabaseHandler.KEY_AS_VOLUME, volumeSize);
        values.put(DatabaseHandler.KEY_AS_SOUND, soundChosend);
        values.put(DatabaseHandler.KEY_AS_DURATION, dourationAlarm);
        values.put(DatabaseHandler.KEY_AS_IS_INFINITY, infinitylooper_int);
        String cond=DatabaseHandler.KEY_AS_ID+"=?";
        String[] condVal={"1"};
        int counteffect= new DatabaseHandler(MainActivity.this).update_cond(DatabaseHandler.TABLE_APP_SETTINGS,values,cond,condVal);
        if(showMsg){
            if(counteffect>0){
                Toast.makeText(MainActivity.this,getString(R.string.saved),Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(MainActivity.this,"Unexpected Error happened",Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void soundDialog(){
        // Resets the pending pick to the committed choice so a pick from a cancelled earlier
        // picker does not carry over.
        tempPos= currentSoundChoice;
        AlertDialog.Builder  dialog=new AlertDialog.Builder(this);
        dialog.setIcon(R.drawable.mp3);
        dialog.setTitle(getString(R.string.sound));
        dialog.setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                stopSound();
                dialog.dismiss();
                // The stored name is the asset file name without .mp3, the form playSound and
                // getPosition in onPostExecute both expect.
                soundChosend =listSounds.getItem(tempPos);
                currentSoundChoice = tempPos;

                textViewSoundSettingDes.setText(soundChosend);
                updateSettings(true);
            }
        });
        dialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                // Cancel stops the preview and leaves soundChosend and currentSoundChoice as they
                // were.
                stopSound();
                dialog.dismiss();
            }
        });

                dialog.setSingleChoiceItems(listSounds, currentSoundChoice, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int position) {
                        // A tap only records the row and plays a preview; nothing is saved until
                        // Save.
                        tempPos =position;
                        String fileName=listSounds.getItem(position);
                        playSound(fileName);

                    }
                });

        dialog.show();
    }

    /**
     * The player is stopped but kept until the next preview or onDestroy releases it. Errors are
     * only logged.
     */
    public void stopSound() {
        try {
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();

            }
        } catch (Exception ex) {
            Log.e("stopSound", ex.getMessage());
        }

    }

    /**
     * The asset is opened before the old player is touched, so a missing file goes to the catch
     * and leaves any current preview playing; otherwise the old player is stopped, released and
     * replaced by a new one for each preview.
     */
    private void playSound(String assetName) {
        try {
            AssetFileDescriptor afd = getAssets().openFd("my_sounds/" + assetName+".mp3");
            stopSound();
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
            }
            mMediaPlayer = new MediaPlayer();
            int maxVolume = 100;
            // Maps the percentage onto a curved gain: at volumeSize 50, log1 = ln 50 / ln 100 ≈
            // 0.85, giving a gain of about 0.15; at 99, ln 1 is 0 and the gain is 1; at 1 the gain
            // is about 0.002.
            float log1 = (float) (Math.log(maxVolume - volumeSize) / Math.log(maxVolume));
            mMediaPlayer.setVolume(1 - log1, 1 - log1);
            mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // The descriptor is closed once the player has been given its data source.
            afd.close();
            // prepare runs synchronously, so start can follow straight after it.
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (Exception ex) {
            Log.e("playSound",ex.getMessage());

        }
    }


    /**
     * Each moved broadcast restarts the frame animation on the button, then starts a countdown of
     * dourationAlarm seconds, for example 30000 ms for 30; the 200 ms ticks do nothing.
     */
    public void blinkBackground(){
        onOffBut.setBackgroundResource(R.drawable.animation_list_filling);
        AnimationDrawable frameAnimation = (AnimationDrawable)onOffBut.getBackground();
        frameAnimation.start();

        //if the alarm not off; a timer still running from an earlier "moved" broadcast is kept
        if(timer!=null){
            return;
        }
        timer=new CountDownTimer((dourationAlarm*1000),200) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                // If the alarm is still on when a round ends, infinite looping restarts the same
                // timer for another full round; otherwise the service is stopped and the button
                // reset. If it is already off, nothing happens.
                if(isOn) {
                    if (isInfintyLooper) {
                        timer.start();
                    } else {
                        stopAlarmServices();
                    }
                }
            }
        }.start();
    }
    /**
     * Cancels any round, stops the service and sets the off state directly, without waiting for a
     * broadcast; an exception is logged and the steps after it are skipped.
     */
    public void stopAlarmServices(){
        try{
            if(timer!=null) {
                timer.cancel();
                timer=null;
            }
            stopService(mIntent);

            isOn=false;
            onOffBut.setText(getString(R.string.off));
            onOffBut.setBackgroundResource(R.drawable.round_shape_off);
        }catch(Exception ex){
            Log.e("erorrOfStop",ex.getMessage());
        }
    }

    /**
     * Starting only asks for the service; isOn and the on look come later, from MyReceiver, when
     * the service reports serviceStatus true.
     */
    public void OnOffAlerm(){
        if(isOn){
            stopAlarmServices();
        }else{
            startService(mIntent);
        }
    }
    /**
     * A serviceStatus of true switches the screen to on once and ignores repeats; false only
     * replaces the button text with the butnString extra and leaves isOn as it is. The moved extra
     * is checked separately, so one intent can update the status and start an alarm round.
     */
    private class MyReceiver extends BroadcastReceiver {
        private boolean screenOff;
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if(intent.hasExtra("serviceStatus")) {
                    boolean isOnStatus = intent.getBooleanExtra("serviceStatus", false);
                    if (isOnStatus) {
                        if(!isOn) {
                            isOn = true;
                            onOffBut.setText(getString(R.string.on));
                            onOffBut.setBackgroundResource(R.drawable.round_shape_on);
                        }
                    } else {//butnString
                        String btnString = intent.getStringExtra("butnString");
                        onOffBut.setText(btnString);
                    }
                }
                if(intent.hasExtra("moved")){
                        blinkBackground();
                }

            }catch(Exception ex){
                // Any failure while handling a broadcast sets the button text to off, while isOn
                // keeps its value.
                onOffBut.setText(getString(R.string.off));
            }
        }
    }

    /**
     * Lists the sound names off the main thread behind a progress dialog, then opens the picker on
     * the main thread.
     */
    public class MyAsyncTaskGetSound extends AsyncTask<String,String ,ArrayAdapter<String>> {


        @Override
        protected void onPreExecute() {
            progressDialog=new ProgressDialog(MainActivity.this);
            progressDialog.setTitle(getString(R.string.loading_sound));
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected ArrayAdapter<String>  doInBackground(String... strings) {
            ArrayAdapter<String> soundNames= new ArrayAdapter<String>(MainActivity.this,android.R.layout.select_dialog_singlechoice);
//read dir
            try {
                AssetManager assetManager = MainActivity.this.getAssets();
                // Lists the folder passed to execute; an IOException leaves the adapter empty, so
                // the picker opens with no rows.
                String[] listPaths = assetManager.list(strings[0]);
                if (listPaths.length > 0) {

                    for (String filename : listPaths) {
                        // Drops .mp3 so names show without the extension; playSound adds it back
                        // when opening the file.
                        soundNames.add(filename.replace(".mp3",""));
                    }
                }
            } catch (IOException e) {
            }
//end read dir
return soundNames;
        }

        @Override
        protected void onProgressUpdate(String... values) {

            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(ArrayAdapter<String>  soundNames) {
            Log.e("size",""+soundNames.getCount());
            listSounds = soundNames;
            // getPosition returns -1 when the saved name is missing from the list, and max turns
            // that into the first row; a saved name at index 3 preselects row 3.
            currentSoundChoice = Math.max(0, listSounds.getPosition(soundChosend));
            soundDialog();
            progressDialog.dismiss();
        }

    }


    @Override
    public void onBackPressed() {
            // Asks before closing; Yes stops the timer and service before finishing the activity,
            // and No only dismisses the prompt.
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_menu_close_clear_cancel)
                    .setTitle(getString(R.string.closing_application))
                    .setMessage(getString(R.string.are_you_sure_you_want_to_close_application))
                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                stopAlarmServices();
                            }catch(Exception ex){

                            }
                            MainActivity.this.finish();
                        }

                    })
                    .setNegativeButton(getString(R.string.no), null)
                    .show();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b=false;
        // The back key gets the same prompt here and is reported as handled, so super.onKeyDown
        // does not receive it; other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_menu_close_clear_cancel)
                    .setTitle(getString(R.string.closing_application))
                    .setMessage(getString(R.string.are_you_sure_you_want_to_close_application))
                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
                    {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                stopAlarmServices();
                            }catch(Exception ex){

                            }
                            MainActivity.this.finish();
                        }
                    })
                    .setNegativeButton(getString(R.string.no), null)
                    .show();
            b=true;
        }else{
            b=super.onKeyDown(keyCode, event);
        }
        return b;
    }

    @Override
    protected void onStop() {
        try {
            // Pairs with the registration in onResume; nulling the field lets the next onResume
            // register a new receiver, and a failed unregister is ignored.
            unregisterReceiver(myReceiver);
        } catch (Exception ex) {

        }
        myReceiver=null;
        super.onStop();

    }


    /// Google AdMob
    private AdView mAdView;
}
