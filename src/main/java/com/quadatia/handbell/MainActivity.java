/*
 * Runs a handbell screen: shaking the phone, touching the bell image or a repeating timer plays
 * the sound chosen in the spinner, and a spring animation swings the clapper on shakes. A
 * background thread reads key:value lines from a remote text endpoint, may show a message dialog,
 * and then adds a banner ad. Each played ring and each info tap goes through sumCount, which loads
 * and shows an interstitial once the count passes a threshold that the server lines can set. The
 * lock flag keeps the sensor and the loop timer running across onPause and onResume, and it is
 * saved in preferences along with the chosen sound.
 */
package com.quadatia.handbell;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity implements SensorEventListener {

  /**
   * The x-axis speed computed in onSensorChanged must exceed this value, in either direction,
   * before the bell rings.
   */
  private static final int SHAKE_THRESHOLD = 300;

  private ImageView clapper;

  private Sensor accelerometer;

  private float last_x;
  /**
   * Resting X of the clapper, captured when the spring is built; a value of 0 makes
   * onSensorChanged rebuild the spring on the next event.
   */
  private float clapperFinalPos;

  private MediaPlayer mp;


  /**
   * One-stream pool used only for the button click; playback starts from its load-complete
   * listener, not from playclick_sound.
   */
  SoundPool clickpool;

  private SensorManager sensorManager;

  Spinner spinner;


  /**
   * Raw resource ids of the bell sounds, filled by rawReflection; playsound indexes it with the
   * spinner position, so it needs at least as many entries as there are spinner names.
   */
  ArrayList<Integer> vocArray = new ArrayList<Integer>();

  /**
   * Time of the last accelerometer sample that was used; 0 at start, so the first sample always
   * passes the 100 ms gate.
   */
  private long lastUpdateTime = 0;

  private String DEBUG_TAG = "Handbell";

  /**
   * okplay is true while the loop timer is meant to ring; oklock is true when ringing should keep
   * running while the activity is paused.
   */
  boolean okplay = false;
  boolean oklock = false;
  int clickPlayId;
  int clickSoundId;

  /**
   * countclick counts rings and info taps since the last interstitial; totalclick is the count to
   * exceed, and nextclick is added to it each time it is passed.
   */
  int countclick = 0;
  int spinselect= 0;
  int lockselect= 0;
  int totalclick=500;
  int nextclick=500;
  String msg="";
  String testo;
  String linko;
  /**
   * Both ad unit ids are replaced when the server sends std: or int: lines, and must be set before
   * loadad or the runnable reads them.
   */
  String std_id="YOUR_BANNER_AD_UNIT_ID";
  String int_id="YOUR_INTERSTITIAL_AD_UNIT_ID";


  boolean isAdNotShowed=true;
  InterstitialAd mInterstitialAd;
  private AdView adView;
  private AdRequest adRequest;

  Intent BaroLoggerService = null;

  /**
   * Created on the thread that builds the activity, so runnable, posted from sumCount on any
   * thread, runs on the main thread.
   */
  private Handler handler = new Handler();

  Timer loopbell;

  /**
   * Loads an interstitial with the current int_id and shows it as soon as it arrives; a failed
   * load just leaves mInterstitialAd null.
   */
  private Runnable runnable = new Runnable() {
    public void run() {
      if (isAdNotShowed) {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(MainActivity.this, int_id, adRequest, new InterstitialAdLoadCallback() {
          @Override
          public void onAdLoaded(InterstitialAd interstitialAd) {
            mInterstitialAd = interstitialAd;
            // Clearing the reference after dismissal or a failed show means showInterstitial never
            // reuses an ad that has already been presented.
            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
              @Override
              public void onAdDismissedFullScreenContent() {
                // Called when fullscreen content is dismissed.
                mInterstitialAd = null;
              }
              @Override
              public void onAdFailedToShowFullScreenContent(AdError adError) {
                mInterstitialAd = null;
              }
              @Override
              public void onAdShowedFullScreenContent() {
              }
            });
            showInterstitial();
          }
          @Override
          public void onAdFailedToLoad(LoadAdError loadAdError) {
            // Handle the error
            mInterstitialAd = null;
            }
          });
       }
     }
  };


  /**
   * Started once from onCreate; network reading happens here because it must stay off the main
   * thread, and the dialog and banner are then handed to the UI thread.
   */
  Thread check_msg = new Thread(new Runnable() {
    public void run() {
      try {

        // The host can be overridden through the msg.host system property, and the package name is
        // sent as a query parameter.
        URL url = new URL(System.getProperty("msg.host", "https://www.msg-host.example")+"/android/msg.php?pkg="+getApplicationContext().getPackageName());
        try (BufferedReader in = new BufferedReader(new InputStreamReader(FirebasePerfUrlConnection.openStream(url)))) {

          String inputLine;

          // Each line is read as "key:value", and everything after the first colon becomes the
          // value. Only msg is a plain substring test; the other keys must start the line, so a
          // message whose text holds one of them sets no other field.
          while ((inputLine = in.readLine()) != null) {
            // A line without a colon gives indexOf -1, so the whole line becomes the value; a
            // non-numeric totalclick or nextclick value throws, which skips the rest of the
            // reading and the alert.
            if (inputLine.contains("msg")) {
              msg = inputLine.substring(inputLine.indexOf(":")+1);

            }
            if (inputLine.startsWith("totalclick")) {
              totalclick = Integer.parseInt(inputLine.substring(inputLine.indexOf(":")+1));

            }
            if (inputLine.startsWith("nextclick")) {
              nextclick = Integer.parseInt(inputLine.substring(inputLine.indexOf(":")+1));
            }
            if (inputLine.startsWith("std")) {
              std_id = inputLine.substring(inputLine.indexOf(":")+1);
            }
            if (inputLine.startsWith("int")) {
              int_id = inputLine.substring(inputLine.indexOf(":")+1);
            }

          }
        }
        // The dialog is shown only when some line set a message; the field starts out empty.
        if (!msg.equals("")) {
          start_alert_box();
        }

      } catch (Exception e) {
        Log.i("testo", "testo" + e.getMessage());


      }
      // A separate try makes the banner load even when the fetch or the parsing failed, with
      // std_id left at whatever it last held.
      try {
        loadad();
      } catch (Exception e) {
        Log.i("testo", "testo" + e.getMessage());
      }
    }
  });


  /**
   * Splits msg at the first pipe: text before it is the dialog body, text after it is a URI. For
   * example, "New sounds|target" gives the body "New sounds" and the link "target"; without a pipe
   * the whole message is the body and the link is empty.
   */
  public void start_alert_box()
  {
       runOnUiThread(new Runnable()
        {
          @Override
          public void run()
          {
            testo  = msg;
            linko  = "";

            if (msg.contains("|"))
            {
              testo = testo.substring(0, testo.indexOf("|"));
              linko = msg.substring(msg.indexOf("|")+1);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

            builder.setTitle("Attention");
             builder.setMessage(testo);

             builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener()
             {
               @Override
               public void onClick(DialogInterface dialog, int which)
               {
                 dialog.dismiss();
               }
             });

             // The OK button is added only when a link was given; otherwise the dialog offers only
             // CANCEL.
             if (!linko.equals(""))
             {
               builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
               {
                 @Override
                 public void onClick(DialogInterface dialog, int which)
                 {
                   // A link that no installed app can open throws from startActivity; it is logged
                   // and the dialog still closes.
                   try
                   {
                     Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(linko));
                     startActivity(i);
                   }
                   catch (Exception e)
                   {
                     Log.i("testo", "testo" + e.getMessage());
                   }
                   dialog.dismiss();
                 }
               });
             }

             AlertDialog alert = builder.create();
             alert.show();
          }
        });
  }

  public void loadad()
  {
    // Views may only be changed on the UI thread, and this method is called from the check_msg
    // thread.
    runOnUiThread(new Runnable()
    {
      public void run()
      {
        try
        {
           LinearLayout layout = findViewById(R.id.adViewiWhip);

           // Create a new ad view.
           adView = new AdView(MainActivity.this);
           // The ad unit must be set before loadBanner requests an ad, which is why loadad runs
           // only after the server lines are read.
           adView.setAdUnitId(std_id);
           adView.setBackgroundColor(Color.TRANSPARENT);

           // Add the AdView to the view hierarchy. The view will have no size
           // until the ad is loaded.
           layout.addView(adView);

           loadBanner();
        }
        catch (Exception e)
        {
          Log.i("testo", "testo" + e.getMessage());
        }
      }
    });
  }

  private void loadBanner() {
    // Create an ad request.
    AdRequest adRequest = new AdRequest.Builder()
             .build();

    AdSize adSize = getAdSize();
    // Set the adaptive ad size on the ad view.
    adView.setAdSize(adSize);

    // Start loading the ad in the background.
    adView.loadAd(adRequest);
  }

  private AdSize getAdSize() {
    // Determine the screen width (less decorations) to use for the ad width.
    Display display = getWindowManager().getDefaultDisplay();
    DisplayMetrics outMetrics = new DisplayMetrics();
    display.getMetrics(outMetrics);

    float widthPixels = outMetrics.widthPixels;
    float density = outMetrics.density;

    // Adaptive banners take their width in dp, so pixels are divided by density: 1080 px at
    // density 2.75 gives 392 dp.
    int adWidth = (int) (widthPixels / density);

    // Get adaptive ad size and return for setting on the ad view.
    return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);

   // Orientation is fixed to portrait, so cleanUp mostly runs for a real finish rather than a
   // rotation.
   setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    // Initialize the Google Mobile Ads SDK.
    MobileAds.initialize(this, new OnInitializationCompleteListener() {
      @Override
      public void onInitializationComplete(InitializationStatus initializationStatus) {}
    });


    try
    {
      //sensor to control bell
      sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
      // If the sensor service or registration throws, the error is logged and the bell then
      // responds only to touch and to the loop.
      sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }
    catch (Exception e)
    {
      Log.i("testo", "testo" + e.getMessage());
    }

    AppRater.appLaunched(this);

    // Must run before any playsound call, since playback indexes vocArray.
    rawReflection();

    check_msg.start();

    Button reviewbt = findViewById(R.id.reviewbt);
    reviewbt.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        AppRater.rateNow(MainActivity.this);
      }
    });


    Button infobt = findViewById(R.id.infobt);
    infobt.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        // Opening the info screen also counts toward the interstitial threshold, the same as one
        // ring.
        sumCount(1);

        Intent intent = new Intent(MainActivity.this, info_screen.class);
        startActivity(intent);
      }
    });

    Button gearbt = findViewById(R.id.gearbt);
    gearbt.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        spinner.performClick();
      }
    });


    final Button lockbt = findViewById(R.id.lock_bt);
    lockbt.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        playclick_sound();
        // The new lock state is pushed to the application object as well as kept in oklock.
        setoklock(!oklock);

        if (oklock) {
          // On Android 6.0 and later, locking while the app is still under battery optimization
          // shows a dialog with the battery texts; the lock is applied either way.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (pm.isIgnoringBatteryOptimizations(getPackageName()) == false) {
              new AlertDialog.Builder(MainActivity.this)
                .setTitle(getString(R.string.title_battery))
                .setMessage(getString(R.string.text_battery))
                .setPositiveButton("OK", null).show();

            }
          }

          lockbt.setAlpha(0.5f);
          lockselect = 1;
        } else {


          lockbt.setAlpha(1f);
          lockselect = 0;
        }

        //save lock state
        try {
          // Saved as 1 or 0 under bell_lk and read back at the end of onCreate.
          SharedPreferences prefs = getSharedPreferences("bellactivity", MODE_PRIVATE);
          SharedPreferences.Editor editor = prefs.edit();
          editor.putInt("bell_lk", lockselect);
          editor.apply();
        }
        catch (Exception e)
        {
          Log.i("testo", "testo" + e.getMessage());
        }

      }
    });

    final Button powerbt = findViewById(R.id.power_bt);
    powerbt.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        playclick_sound();
        // Each start makes a new Timer because a cancelled Timer cannot be scheduled again.
        okplay=!okplay;

        if(okplay)
        {
          loopsound();
          powerbt.setAlpha(0.5f);
        }
        else {
          powerbt.setAlpha(1f);
          loopbell.cancel();
        }

      }
    });
    clapper = findViewById(R.id.clapper);

    spinner = findViewById(R.id.spinner);

    final String[] soundNames = {"Sound 1 - Ball Bell","Sound 2 - Church Bell", "Sound 3 - Cowboy Bell","Sound 4 - Cowgirl Bell","Sound 5 - Sheep Bell",
      "Sound 6 - Priest Bell","Sound 7 - Door Bell","Sound 8 - Window Bell","Sound 9 - Eco Bell","Sound 10 - Sheepdog Bell",
      "Sound 11 - Mini Bell", "Sound 12 - Cook Bell", "Sound 13 - Ding Bell", "Sound 14 - Snake Bell", "Sound 15 - Dong Bell",
        "Sound 16 - Psss Bell", "Sound 17 - Glass Bell", "Sound 18 - Diapas Bell", "Sound 19 - Box Bell", "Sound 20 - Flow Bell",
      "Sound 21 - Old Bell", "Sound 22 - Pastor Bell", "Sound 23 - Farm Bell", "Sound 24 - Bing Bell", "Sound 25 - Blow Bell",
        "Sound 26 - Mosquito Bell", "Sound 27 - Hola Bell", "Sound 28 - High Bell", "Sound 29 - Low Bell", "Sound 30 - Phone Bell",
      "Sound 31 - Dish Bell", "Sound 32 - Cup Bell", "Sound 33 - Mug Bell", "Sound 34 - Spoon Bell", "Sound 35 - Bottle Bell",
      "Sound 36 - Ring Bell", "Sound 37 - Stand Bell", "Sound 38 - Little Bell"};

    // The drop-down names only label positions; the sound played is whatever resource sits at the
    // same index in vocArray.
    ArrayAdapter soundAdapter = new ArrayAdapter(this, R.layout.spinner_item, soundNames);
    soundAdapter.setDropDownViewResource(R.layout.spinner_item);
    spinner.setAdapter(soundAdapter);

    spinner.setOnItemSelectedListener(
      new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

          // The listener also fires when the selection is set in code; the comparison skips the
          // write when the position has not changed.
          if(spinselect!=position) {
            spinselect = position ;

            //save selected sound
            try {
              SharedPreferences prefs = getSharedPreferences("bellactivity", MODE_PRIVATE);
              SharedPreferences.Editor editor = prefs.edit();
              editor.putInt("bell_tp", spinselect);
              editor.apply();
            }
            catch (Exception e)
            {
              Log.i("testo", "testo" + e.getMessage());
            }

          }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
      });

    //set spinner plus lock switch
    try {
      SharedPreferences prefs = getSharedPreferences("bellactivity", MODE_PRIVATE);

      spinselect = prefs.getInt("bell_tp", 0);
      // spinselect already equals the restored position, so the listener this triggers does not
      // write it back.
      spinner.setSelection(spinselect);

      // Restoring goes through setoklock so the application object gets the saved lock state at
      // startup too.
      lockselect = prefs.getInt("bell_lk", 0);
      if(lockselect == 1 )
      {
        lockbt.setAlpha(0.5f);
        setoklock(true);
      }else
      {
        lockbt.setAlpha(1f);
        setoklock(false);
      }

    } catch (Exception e) {
      Log.i("testo", "testo" + e.getMessage());
    }



    ImageView mImage = findViewById(R.id.imageView);
    mImage.setOnTouchListener(new View.OnTouchListener()
    {
      @Override
      public boolean onTouch(View v, MotionEvent event)
      {
        // Returning false leaves the touch event unconsumed by this listener.
        playsound();
        return false;
      }
    });

    // One stream at most, on the music stream, with the quality argument 0.
    clickpool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
    clickpool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener()
    {
      @Override
      public void onLoadComplete(SoundPool soundPool, int sampleId,
                                 int status)
      {
        // Plays each sample as soon as it finishes loading, at half volume on both channels, with
        // no loop and normal rate.
        clickPlayId = soundPool.play(clickSoundId, 0.5f, 0.5f, 1, 0, 1f);
      }
    });




  }

  /**
   * Rings at once and then every 250 ms, about four rings a second; every ring runs playsound on
   * the timer's thread.
   */
  public void loopsound() {

      loopbell = new Timer();
      loopbell.scheduleAtFixedRate(
              new TimerTask() {

                public void run() {


                  playsound();

                }

              },
              0, 250);
    }

  /**
   * Each call uses a new thread and a new MediaPlayer, so rings can overlap; each player releases
   * itself when its sound ends, and mp holds only the latest.
   */
  public void playsound() {

    new Thread(new Runnable() {

      public void run() {
        mp = MediaPlayer.create(getBaseContext(), vocArray.get(spinner.getSelectedItemPosition()));
        if(mp!=null)
        {
          mp.start();
          mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
              //remove MediaPlayer and close it
              mediaPlayer.release();

            }
          });
          // A ring is counted only when a player was created.
          sumCount(1);
        }

      }
    }).start();
  }


    public void playclick_sound()
    {
      // Every click loads the sample again, and the load listener plays it once loading ends.
      clickSoundId = clickpool.load(this, R.raw.button, 1);

    }
  @Override
  public void onSensorChanged(SensorEvent event) {
    Sensor mySensor = event.sensor;

    // The spring is built lazily and is rebuilt on each event while the captured rest position is
    // 0, such as before the clapper has been laid out.
    if (springAnim == null || clapperFinalPos==0) {
         createSpringAnimation();
    }


    if (mySensor.getType() == Sensor.TYPE_ACCELEROMETER) {

      long curTime = System.currentTimeMillis();
      long diffTime = (curTime - lastUpdateTime);
      // Samples closer than 100 ms to the last used one are dropped, so speed is measured across
      // at least 100 ms.
      if (diffTime > 100) {
        lastUpdateTime = curTime;
        float x = event.values[0];
        // A change in x of 4 over 101 ms gives 4 / 101 * 10000, about 396, which rings; a change
        // of 3 over 120 ms gives 250, which does not.
        float speed = (last_x - x) / diffTime * 10000;

        if (Math.abs(speed) > SHAKE_THRESHOLD) {
          ringBell(speed);
        }
        // Updated only for samples that pass the gate, so the next difference covers the whole
        // gap.
        last_x = x;
      }
    }
  }

    private void createSpringAnimation() {
        clapperFinalPos = clapper.getX();
        springAnim = new SpringAnimation(clapper, DynamicAnimation.X);
        SpringForce spring = new SpringForce();
        spring.setDampingRatio(SpringForce.DAMPING_RATIO_LOW_BOUNCY);
        spring.setStiffness(SpringForce.STIFFNESS_LOW);
        spring.setFinalPosition(clapperFinalPos);
        springAnim.setSpring(spring);
    }

    private void ringBell(float speed) {

        // The start velocity is ten times the signed speed, so 396 becomes 3960 and a negative
        // speed swings the clapper the other way.
        playsound();
    //kick the clapper with the shake velocity; the spring brings it back to its rest position
        springAnim.setStartVelocity(speed * 10);
        springAnim.start();
    }

    private SpringAnimation springAnim;


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

  /*
  * count rings and clicks, show an interstitial ad once the click budget is exceeded
  * */
  private synchronized void sumCount(int sum) {
    // With totalclick 500 and nextclick 500, the 501st count resets to 0 and raises the threshold
    // to 1000, so the next ad comes after 1001 more counts, then 1501, and so on.
    countclick  += sum;
    if (countclick > totalclick)
    {
      countclick = 0;
      totalclick = totalclick + nextclick;
      // Posting runs the ad loading on the main thread even when a playsound thread is the caller.
      handler.postDelayed(runnable, 0);

    }

  }


  ///// ---- interstitial show method ---------------

  private void showInterstitial() {
    // Check for loaded interstitial

    if (mInterstitialAd != null) {
      // Does nothing when no interstitial has loaded or the last one was already dismissed.
      mInterstitialAd.show(MainActivity.this);
    }

  }









  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.whip, menu);
    return true;
  }

  //read the sound names
  public void rawReflection(){
    // Collects the int values of every R.raw field whose name contains "sound", in the order
    // getFields returns them; a field that cannot be read is skipped after printing its stack
    // trace.
    Field[] fields=R.raw.class.getFields();
    for(int count=0; count < fields.length; count++){

      try {
        if(fields[count].getName().contains("sound"))
        vocArray.add(fields[count].getInt(R.raw.class));
      }
      catch (IllegalAccessException e)
      {
        e.printStackTrace();
      }
    }
  }

  //release the click sound pool
  public void cpstop() {
    // force pool stop

      try {
        if(clickpool != null) {
          // clickPlayId is reset to 0 and the pool is set to null, so a second call does nothing.
          clickpool.stop(clickPlayId);
          clickPlayId = 0;
          clickpool.release();
          clickpool = null;
        }
      } catch (Exception e)
      {
        Log.i("testo", "testo" + e.getMessage());
      }
  }

  /* close objects */
  public void cleanUp()
  {
    // Stops the sensor, the last media player and the loop timer, then releases the click pool
    // through cpstop.
    try {
      //pause sensor

      sensorManager.unregisterListener(this);
      if (mp != null)
      {
        mp.release();
      }
      if (loopbell != null) {
        loopbell.cancel();
      }
      cpstop();
      // Unless the activity is only being recreated for a configuration change, the process is
      // ended after releasing resources, so nothing in onDestroy after cleanUp runs in this process.
      if (!isChangingConfigurations()) {
        System.exit(0);
      }
    }
    catch (Exception e)
    {
      Log.i("testo", "testo" + e.getMessage());
    }

  }

  /////////////////////// CLOSE APP /////////////////////////////
  @Override
  public void onBackPressed() {
    // Back asks for confirmation first; the positive button finishes the activity, which leads to
    // onDestroy and cleanUp.
    new AlertDialog.Builder(this)
      .setMessage(  getString(R.string.exit_msg))
      .setCancelable(false)
      .setPositiveButton(getString(R.string.pos_button), new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
          finish();
        }
      })
      .setNegativeButton("No", null)
      .show();
  }

  @Override
  protected void onStart() {

    super.onStart();

  }

  @Override
  protected void onRestart() {

    super.onRestart();
  }

  public void setoklock(boolean locker)
  {
    // Whoever reads the flag through the application object sees the same value as oklock.
    oklock = locker;
    ((Observer) getApplication()).setVar(locker);
  }

  @Override
  protected void onResume() {

    if (adView != null) {
      adView.resume();
    }

    try {

      // When locked, onPause left the timer and the listener running, so nothing is restarted
      // here; otherwise the loop restarts if it was on and the sensor is registered again.
      if(!oklock) {
        if (okplay) {
          loopsound();
        }
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
      }
    } catch (Exception e)
    {
      Log.i("testo", "testo" + e.getMessage());
    }

    super.onResume();
  }

  @Override
  protected void onPause() {
    if (adView != null) {
      adView.pause();
    }

    try {
      // Only an unlocked bell stops its loop and sensor on pause, so a locked bell keeps ringing
      // in the background.
      if(!oklock)
      {
        if(loopbell!= null) {
          loopbell.cancel();
        }
        sensorManager.unregisterListener(this);
      }
    }
    catch (Exception e)
    {
      Log.i("testo", "testo" + e.getMessage());
    }

    // Drops an interstitial request that was posted but has not run yet.
    handler.removeCallbacks(runnable);

    super.onPause();
  }

  @Override
  protected void onStop() {
    super.onStop();

  }

  @Override
  protected void onDestroy() {
    // The banner is destroyed before cleanUp, which can end the process.
    if (adView != null) {
      adView.destroy();
    }
    cleanUp();
    super.onDestroy();
  }

  @Override
  public void onLowMemory() {
    // Only asks the runtime to collect garbage; nothing is freed by hand.
    Runtime.getRuntime().gc();
    System.gc();
  }
 }
