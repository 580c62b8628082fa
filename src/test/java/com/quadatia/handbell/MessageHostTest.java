/*
 * Serves MsgHost answers from a temporary folder, points the app at them through the msg.host
 * system property, and checks the dialog and the "Ads" log lines that follow. startAt joins the
 * activity's check_msg thread and then idles the main looper. The order matters: the reply must be
 * read before the UI work it posts can be run. The lines of a file named after the package form
 * the answer.
 */
package com.quadatia.handbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import msghost.MsgHost;

@RunWith(RobolectricTestRunner.class)
public class MessageHostTest {

  /**
   * A fresh folder for each test, so the answer file of one test does not leak into the next.
   */
  @Rule public TemporaryFolder data = new TemporaryFolder();
  private HttpServer host;

  @After
  public void stopHost() {
    // host stays null if a test fails before startWith reaches MsgHost.start.
    if (host != null) {
      host.stop(0);
    }
  }

  // Starts the stand-in host answering with these lines (none: an empty answer), then the app.
  private MainActivity startWith(String... lines) throws Exception {
    // With no lines, no file is written and the host answers with an empty body.
    if (lines.length > 0) {
      Files.write(new File(data.getRoot(), "com.quadatia.handbell").toPath(), Arrays.asList(lines));
    }
    // Port 0 lets the system pick a free port, which is then read back for the address.
    host = MsgHost.start(0, data.getRoot());
    return startAt("http://127.0.0.1:" + host.getAddress().getPort());
  }

  private MainActivity startAt(String address) throws Exception {
    // The property is global to the JVM, so every start sets it again.
    System.setProperty("msg.host", address);
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    activity.check_msg.join();
    shadowOf(Looper.getMainLooper()).idle();
    return activity;
  }

  private static List<String> ads() {
    List<String> ads = new ArrayList<>();
    // Messages come back in the order they were logged, which the list assertions depend on.
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads")) {
      ads.add(item.msg);
    }
    return ads;
  }

  private static void click(MainActivity activity, int times) {
    for (int i = 0; i < times; i++) {
      // Info-button clicks are what the click budget counts.
      activity.findViewById(R.id.infobt).performClick();
    }
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void messageWithLinkOpensAttentionAndOkOpensTheLink() throws Exception {
    // A msg: line splits at | into the message text and the link that OK opens.
    MainActivity activity = startWith("msg:New bells|https://example.com/bells");
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Attention", shadowOf(dialog).getTitle());
    assertEquals("New bells", shadowOf(dialog).getMessage());
    assertEquals("CANCEL", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    assertEquals("https://example.com/bells", intent.getDataString());
  }

  @Test
  public void messageWithoutLinkHasCancelAlone() throws Exception {
    startWith("msg:Just a note");
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Just a note", shadowOf(dialog).getMessage());
    assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
    // With no link, the positive button is hidden and only CANCEL remains.
    assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
  }

  @Test
  public void noAnswerOpensNoDialogAndTheDefaultBannerIsAdded() throws Exception {
    startWith();
    // An empty answer and an unreachable port each still add one banner with the default unit id,
    // which gives two lines in all.
    startAt("http://127.0.0.1:1");
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
    assertEquals(Arrays.asList("banner YOUR_BANNER_AD_UNIT_ID 320x50", "banner YOUR_BANNER_AD_UNIT_ID 320x50"), ads());
  }

  @Test
  public void linesSetTheUnitIdsAndTheClickBudget() throws Exception {
    // std and int set the banner and interstitial unit ids. With totalclick 2 and nextclick 3, the
    // interstitial is loaded and shown on the third click and again on the ninth, as the counts
    // below trace.
    MainActivity activity = startWith("std:banner-7", "int:inter-7", "totalclick:2", "nextclick:3");
    assertEquals(Arrays.asList("banner banner-7 320x50"), ads());
    click(activity, 2);
    assertEquals(1, ads().size());
    click(activity, 1);
    assertEquals(Arrays.asList("banner banner-7 320x50", "interstitial load inter-7", "interstitial show inter-7"), ads());
    click(activity, 5);
    assertEquals(3, ads().size());
    click(activity, 1);
    assertEquals(5, ads().size());
  }

  @Test
  public void totalclickThatIsNoNumberEndsTheReadingAndTheBannerIsStillAdded() throws Exception {
    // Reading stops at the non-numeric totalclick, so the std line after it is never applied.
    startWith("totalclick:many", "std:banner-7");
    assertEquals(Arrays.asList("banner YOUR_BANNER_AD_UNIT_ID 320x50"), ads());
  }
}
