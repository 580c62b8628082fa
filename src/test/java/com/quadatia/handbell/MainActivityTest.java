/*
 * Robolectric tests that drive MainActivity through launch, touches, accelerometer samples,
 * buttons, lifecycle changes and dialogs. They check views, the "bellactivity" preferences
 * (bell_tp, bell_lk), played sounds and countclick. start() keeps its ActivityController in the
 * controller field, so the lifecycle calls in a test act on the activity that start() made last.
 * Rings are counted on other threads, so those tests poll or wait in real time rather than idling
 * the looper. Each bell sound must be registered with ShadowMediaPlayer before it is played:
 * start() registers all of them, and tests that build the activity themselves register each sound
 * just before they select it.
 */
package com.quadatia.handbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  /**
   * Set only by start(); tests that call Robolectric.buildActivity directly leave it unchanged.
   */
  private ActivityController<MainActivity> controller;

  // Starts MainActivity as the launcher does, with every bell sound playable.
  private MainActivity start() {
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    MainActivity activity = controller.get();
    for (int id : activity.vocArray) {
      playable(id);
    }
    return activity;
  }

  private static void playable(int sound) {
    // MediaInfo(100, 0) gives the sound a 100 ms duration and no preparation delay, keyed by the
    // android.resource URI made from the package and the raw id.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.quadatia.handbell/" + sound), new ShadowMediaPlayer.MediaInfo(100, 0));
  }

  // Runs the main looper for millis, a frame at a time, so that the spring sees each frame.
  private static void idle(long millis) {
    // A do-while, so idle(0) still runs one zero-length step that runs tasks already due. For
    // idle(50) the steps are 16, 16, 16 and 2 ms.
    do {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(millis, 16)));
      millis -= 16;
    } while (millis > 0);
  }

  // Rings are counted on their own threads: waits up to two seconds for the count to reach clicks.
  private static void waitForClicks(MainActivity activity, int clicks) throws InterruptedException {
    // 200 tries of 10 ms each give the two-second limit.
    for (int i = 0; i < 200 && activity.countclick < clicks; i++) {
      Thread.sleep(10);
    }
    // The check is at least, not equal, because more rings may arrive while the loop polls.
    assertTrue(activity.countclick >= clicks);
  }

  // Waits for rings already on their way, then checks that no more come.
  private static void assertSilent(MainActivity activity) throws InterruptedException {
    Thread.sleep(300);
    int clicks = activity.countclick;
    // At four rings a second, a 600 ms window would catch at least two rings if ringing went on.
    Thread.sleep(600);
    assertEquals(clicks, activity.countclick);
  }

  // Presses a toggle on: the click sound plays and the button dims.
  private static View pressOn(MainActivity activity, int id) {
    View button = activity.findViewById(id);
    button.performClick();
    // Fires the pool's load-complete notice for R.raw.button before checking that it was played.
    shadowOf(activity.clickpool).notifyResourceLoaded(R.raw.button, true);
    assertTrue(shadowOf(activity.clickpool).wasResourcePlayed(R.raw.button));
    assertEquals(0.5f, button.getAlpha(), 0);
    return button;
  }

  private static void touch(View view) {
    // Sends only ACTION_DOWN at (10, 10), with no matching ACTION_UP.
    view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
  }

  @Test
  public void startShowsTheBellAndRunsInsideObserver() {
    MainActivity activity = start();
    for (int id : new int[] {R.id.imageView, R.id.clapper, R.id.reviewbt, R.id.infobt, R.id.gearbt, R.id.lock_bt, R.id.power_bt, R.id.spinner, R.id.adViewiWhip}) {
      assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
    }
    // 38 entries, matching sound01 to sound38 at positions 0 to 37.
    assertEquals(38, activity.spinner.getCount());
    assertTrue(activity.getApplication() instanceof Observer);
  }

  // Started in landscape, the activity turns itself to portrait and is recreated, not closed.
  @Test
  @Config(qualifiers = "land")
  public void aLandscapeStartIsRecreatedInPortrait() {
    MainActivity activity = start();
    // The requested orientation is checked first; applying the portrait configuration then
    // destroys the old instance, and controller.get() returns the new one.
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    Configuration portrait = new Configuration(activity.getResources().getConfiguration());
    portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
    controller.configurationChange(portrait);
    assertTrue(activity.isDestroyed());
    assertEquals(View.VISIBLE, controller.get().findViewById(R.id.imageView).getVisibility());
  }

  @Test
  public void touchingTheBellPlaysTheSelectedSoundAndCountsAClick() throws Exception {
    // Built without start(), so only the sounds registered below can play: position 37 needs
    // sound38 and position 0 needs sound01.
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    playable(R.raw.sound38);
    activity.spinner.setSelection(37);
    touch(activity.findViewById(R.id.imageView));
    waitForClicks(activity, 1);
    playable(R.raw.sound01);
    activity.spinner.setSelection(0);
    touch(activity.findViewById(R.id.imageView));
    waitForClicks(activity, 2);
  }

  // The shake rule reads the real clock: samples come after real pauses (ms) with their x.
  @Test
  public void aFastShakeRingsAndTheSpringBringsTheClapperBack() throws Exception {
    SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    // The accelerometer is added before the activity is built, so it exists when the activity
    // looks for it.
    shadowOf(sensorManager).addSensor(accelerometer);
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    idle(0);
    // With the choreographer paused, animation frames advance only as idle moves the looper clock.
    ShadowChoreographer.setPaused(true);
    View clapper = activity.findViewById(R.id.clapper);
    float rest = clapper.getX();
    // Each pair is a real pause in ms, then the x value sent. Only the fourth sample, x = 30 after
    // 150 ms, must move the clapper.
    float[][] samples = {{0, 0}, {0, 10}, {200, 0.5f}, {150, 30}};
    for (float[] sample : samples) {
      Thread.sleep((long) sample[0]);
      shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {sample[1], 0, 9.8f}).build());
      idle(50);
      // Holds for every sample: the clapper is more than 1 px from rest after the fourth sample
      // only.
      assertEquals(sample == samples[3], Math.abs(clapper.getX() - rest) > 1);
    }
    // Ten seconds of frames let the spring settle to within 0.01 of the rest position.
    idle(10000);
    assertEquals(rest, clapper.getX(), 0.01f);
  }

  @Test
  public void theGearButtonOpensTheSpinnerAndTheChoiceIsKept() {
    MainActivity activity = start();
    activity.findViewById(R.id.gearbt).performClick();
    assertTrue(ShadowListPopupWindow.getLatestListPopupWindow().isShowing());
    activity.spinner.setSelection(5);
    // The selection is handled through the main looper, so idling lets position 5 be stored as
    // bell_tp before it is read.
    idle(100);
    assertEquals(5, activity.getSharedPreferences("bellactivity", 0).getInt("bell_tp", 0));
    // A second start() restores the stored position.
    assertEquals(5, start().spinner.getSelectedItemPosition());
  }

  @Test
  public void powerRingsFourTimesASecondUntilPressedAgain() throws Exception {
    MainActivity activity = start();
    View power = pressOn(activity, R.id.power_bt);
    // Three rings show the power toggle is ringing; pausing the controller must then silence it,
    // and resuming must bring it back.
    waitForClicks(activity, 3);
    controller.pause();
    assertSilent(activity);
    controller.resume();
    waitForClicks(activity, activity.countclick + 2);
    power.performClick();
    // The second press clears the dim and stops the ringing.
    assertEquals(1f, power.getAlpha(), 0);
    assertSilent(activity);
  }

  @Test
  public void theLockKeepsRingingThroughPauseAndIsRestored() throws Exception {
    MainActivity activity = start();
    pressOn(activity, R.id.lock_bt);
    // The lock state is checked in three places: Observer.locked, bell_lk = 1, and the battery
    // dialog opened by the press.
    assertTrue(((Observer) activity.getApplication()).locked);
    assertEquals(1, activity.getSharedPreferences("bellactivity", 0).getInt("bell_lk", 0));
    assertEquals(activity.getString(R.string.title_battery), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    activity.findViewById(R.id.power_bt).performClick();
    controller.pause();
    // While locked, a pause keeps the activity registered as a sensor listener, and rings go on.
    assertTrue(shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE)).hasListener(activity));
    waitForClicks(activity, activity.countclick + 2);
    activity.findViewById(R.id.power_bt).performClick();
    MainActivity next = start();
    // A fresh start reads bell_lk = 1 back as locked: the button is dimmed and oklock is set.
    assertEquals(0.5f, next.findViewById(R.id.lock_bt).getAlpha(), 0);
    assertTrue(next.oklock);
  }

  @Test
  public void anyStoredLockButOneRestoresUnlockedAndAnExemptAppGetsNoAdvice() {
    // Only 1 means locked, so a stored 2 starts unlocked.
    RuntimeEnvironment.getApplication().getSharedPreferences("bellactivity", 0).edit().putInt("bell_lk", 2).apply();
    MainActivity activity = start();
    assertEquals(1f, activity.findViewById(R.id.lock_bt).getAlpha(), 0);
    assertFalse(activity.oklock);
    // Once battery optimizations are ignored for the app, pressing lock sets oklock without
    // opening a dialog.
    shadowOf((PowerManager) activity.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations("com.quadatia.handbell", true);
    activity.findViewById(R.id.lock_bt).performClick();
    assertTrue(activity.oklock);
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
  }

  @Test
  public void theInfoButtonOpensTheInfoScreen() {
    MainActivity activity = start();
    activity.findViewById(R.id.infobt).performClick();
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(info_screen.class.getName(), intent.getComponent().getClassName());
    info_screen info = Robolectric.buildActivity(info_screen.class, intent).setup().get();
    // The first child of the content frame is the TextView that holds info_text.
    TextView text = (TextView) ((ViewGroup) info.findViewById(android.R.id.content)).getChildAt(0);
    assertEquals(info.getString(R.string.info_text), text.getText().toString());
  }

  @Test
  public void theReviewButtonOpensTheStorePage() {
    MainActivity activity = start();
    activity.findViewById(R.id.reviewbt).performClick();
    assertEquals("market://details?id=com.quadatia.handbell", shadowOf(activity).getNextStartedActivity().getDataString());
  }

  @Test
  public void theRatingPromptComesAtTheSetLaunchAndLaterAsksAgain() {
    MainActivity activity = start();
    // start() already made launch 1, so this loop makes launches 2 to 4 and no prompt has yet
    // appeared.
    for (int launch = 2; launch < AppRater.LAUNCHES_UNTIL_PROMPT; launch++) {
      AppRater.appLaunched(activity);
    }
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
    // Launch 5 prompts. Later leaves the asking on, so launch 6 prompts again; No thanks ends it,
    // so launch 7 opens nothing.
    AppRater.appLaunched(activity);
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
    idle(0);
    // reset clears the latest dialog, so the next null check sees only dialogs opened afterwards.
    ShadowAlertDialog.reset();
    AppRater.appLaunched(activity);
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    idle(0);
    ShadowAlertDialog.reset();
    AppRater.appLaunched(activity);
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
  }

  @Test
  public void rateOpensTheStoreAndEndsTheAsking() {
    // Presets the count to one below the prompt launch, so start() itself brings the prompt.
    RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0).edit().putInt("launch_count", AppRater.LAUNCHES_UNTIL_PROMPT - 1).apply();
    MainActivity activity = start();
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    idle(0);
    assertEquals("market://details?id=com.quadatia.handbell", shadowOf(activity).getNextStartedActivity().getDataString());
    ShadowAlertDialog.reset();
    AppRater.appLaunched(activity);
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
  }

  @Test
  public void backAsksBeforeExiting() {
    MainActivity activity = start();
    activity.onBackPressed();
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(activity.getString(R.string.exit_msg), shadowOf(dialog).getMessage());
    // The negative button keeps the activity open; only the positive button, labelled pos_button,
    // finishes it.
    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    idle(0);
    assertFalse(activity.isFinishing());
    activity.onBackPressed();
    dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(activity.getString(R.string.pos_button), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    idle(0);
    assertTrue(activity.isFinishing());
  }
}
