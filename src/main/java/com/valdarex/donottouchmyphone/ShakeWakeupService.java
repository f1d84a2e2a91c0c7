/*
 * Runs a motion alarm as a background service that uses the accelerometer. On creation it loads
 * sensibility, delay, sound and volume from settings row 1, registers the sensor listener and a
 * screen-off receiver, then starts a countdown that broadcasts the seconds left on MY_ACTION. When
 * the countdown finishes, the service is armed and the current reading becomes the reference.
 * After that, a move on any axis past the threshold starts a looping sound and records a history
 * entry. onDestroy cancels the countdown, unregisters the receiver and listener, and stops the
 * sound.
 */
package com.valdarex.donottouchmyphone;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.util.Log;

public class ShakeWakeupService extends Service {

    /**
     * isItOn becomes true only when the countdown finishes. itisAlarmingNow becomes true once an
     * alarm starts and stays true, so only one player is ever created. ismoved becomes true after
     * the sound starts, so later events broadcast "moved".
     */
    boolean isItOn =false , itisAlarmingNow=false, ismoved=false;
    float x, y, z  , regX, regY , regZ;
    /**
     * Per-axis deviation threshold in accelerometer units; the default is replaced by the stored
     * sensibility in onCreate.
     */
    float strongofsensor=0.5f;
    SensorManager mSensorEventManager;
    Sensor mSensor;
    myOwnSensor sensorListener;
    CountDownTimer countDown;

    MediaPlayer mp ;
    private Context mContext;
    /**
     * One Intent is reused for every broadcast, so extras put earlier, such as "moved", stay on it
     * and ride along with later broadcasts.
     */
    Intent intentBroadcast ;
    public static final String MY_ACTION = "MY_ACTION";
    int runAfterSecunds=5 ;
    String chosenSound="Train Whistle" ;
    int volumeSize= 50;




    public BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver does nothing until beginService has created the listener.
            if(null != sensorListener){
                // re-register the listener so it keeps receiving events while the screen is off
                if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {

                    mSensorEventManager.unregisterListener(sensorListener);
                    mSensorEventManager.registerListener(sensorListener, mSensor, SensorManager.SENSOR_DELAY_NORMAL);

                }
            }
        }
    };

    public void sendBroadcastIntent(){
        sendBroadcast(intentBroadcast);

    }

    @Override
    public void onCreate() {
        super.onCreate();


        // Settings are always read from the row with id 1.
        DatabaseHandler dbHandler = new DatabaseHandler(this.getApplicationContext());

        App_Settings appSettings =dbHandler.getApp_Settings(1);

        strongofsensor= (new GernalClass().sensibility_from_int_todouble(appSettings.getAs_sensibility()));
        runAfterSecunds=appSettings.getAs_delay();

        chosenSound=appSettings.getAs_sound();
        volumeSize=appSettings.getAs_volume();


        intentBroadcast = new Intent();
        intentBroadcast.setAction(MY_ACTION);

        // beginService runs first so that sensorListener exists before onFinish calls
        // recordReference on it.
        beginService();


        // countdown before arming; the current position is recorded as reference when it ends
        countDown=new CountDownTimer(runAfterSecunds*1000, 1000) {

            // The seconds shown use integer division, so 4999 ms remaining broadcasts "4".
            public void onTick(long millisUntilFinished) {
                intentBroadcast.putExtra("serviceStatus",false);
                intentBroadcast.putExtra("butnString",(millisUntilFinished/1000)+"");
                sendBroadcastIntent();
            }

            public void onFinish() {

                intentBroadcast.putExtra("serviceStatus",true);
                intentBroadcast.putExtra("butnString","ON");
                isItOn=true ;
                // Takes the reference from the last event the listener stored; with none yet, the
                // listener takes it from the first reading that arrives.
                sensorListener.recordReference();
                sendBroadcastIntent();

            }
        }.start();




    }


    public void beginService (){
        Log.v("shake service startup", "registering for shake");
        sensorListener = new myOwnSensor();
        mContext = getApplicationContext();
        mSensorEventManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);

        mSensor = mSensorEventManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mSensorEventManager.registerListener(sensorListener, mSensor,SensorManager.SENSOR_DELAY_NORMAL);

        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mReceiver, filter);




    }

    public void onDestroy() {
        countDown.cancel();
        unregisterReceiver(mReceiver);
        mSensorEventManager.unregisterListener(sensorListener);
        stopSound();


    }
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service runs only when started.
        return null;
    }

    public class myOwnSensor implements SensorEventListener {
        private SensorEvent event;


        @Override
        public void onSensorChanged(SensorEvent e) {

            if(e.sensor.getType()== Sensor.TYPE_ACCELEROMETER){

                // This is computed before event is overwritten: armed with no earlier reading
                // means this reading becomes the reference.
                boolean noReference=isItOn && event==null;
                event=e ;
                if(noReference){recordReference();}
                x=event.values[0];
                y=event.values[1];
                z=event.values[2];

                // Before arming, events only refresh x, y, z and the stored event, with no
                // broadcast or alarm check.
                if(isItOn){

                    // While armed and silent, every event re-broadcasts serviceStatus true; once
                    // alarming, every event broadcasts only after ismoved is set.
                    if(!itisAlarmingNow){
                        intentBroadcast.putExtra("serviceStatus",true);
                        sendBroadcastIntent();

                    }else if(ismoved){
                        intentBroadcast.putExtra("moved",true);
                        sendBroadcastIntent();
                    }

                    // alarm when any axis deviates from the reference by the sensibility threshold
                    if(regX>=x+strongofsensor||regX<=x-strongofsensor
                            ||regY>=y+strongofsensor||regY<=y-strongofsensor
                            ||regZ>=z+strongofsensor||regZ<=z-strongofsensor){
                        // Comparisons are inclusive: with threshold 0.5 and regX 0.2, a reading of
                        // x 0.8 gives 0.8 - 0.5 = 0.3 ≥ 0.2, so the alarm fires.
                        if(!itisAlarmingNow){alermDevice();}

                    }

                }

                Log.v("sensor", "sensor change is verifying");

            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        /**
         * This copies the last stored reading; with no reading yet, regX, regY and regZ are left
         * unchanged.
         */
        public void recordReference() {


            if(event!=null && event.sensor.getType() == Sensor.TYPE_ACCELEROMETER){

                regX=event.values[0];
                regY=event.values[1];
                regZ=event.values[2];

            }

        }}

    public void alermDevice() {


        // This is set before the try, so if loading or playing the sound throws, the flag stays
        // true and no later event retries.
        itisAlarmingNow=true ;

        try{


            mp= new MediaPlayer();

            // The asset path is built from the stored sound name, so "Train Whistle" opens
            // my_sounds/Train Whistle.mp3.
            AssetFileDescriptor afd=getAssets().openFd("my_sounds/"+chosenSound+".mp3");
            mp.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength());
            afd.close();

            mp.prepare();

            // logarithmic volume scale from 0..100
            float log1 = (float) (Math.log(100 - (volumeSize)) /Math.log(100));
            // A volumeSize of 50 gives log 50 / log 100 ≈ 0.85, so the player volume is about
            // 0.15; 0 gives volume 0 and 99 gives 1.
            mp.setVolume(1 - log1, 1 - log1);
            mp.setLooping(true);


            mp.start();
            // This is reached only if prepare and start did not throw.
            ismoved=true ;

            DatabaseHandler dbHandler = new DatabaseHandler(this.getApplicationContext());
            // A history row is added only after playback has started; an exception earlier in the
            // try skips it.
            dbHandler.insertHistory();



        }catch (Exception e){  Log.e("ErorrPlayingSound", e.getMessage()); }

    }

    public void stopSound (){

        // Also runs from onDestroy when no alarm ever played, or when stop fails; the catches absorb
        // those cases, and release is still tried.
        try{
            mp.stop();
        }catch (Exception e){}
        try{
            mp.release();

        }catch (Exception e){}



    }


}
