/*
 * Starts MsgHost on stubs/msghost/data and sets msg.host before the activity is built, so the
 * activity's message thread reaches that host. The test joins that thread and then idles the
 * looper for a second, so any dialog and the layout are in place before drawing. NATIVE graphics
 * mode makes the draw produce real pixels. The image is sized to the laid-out decor view.
 */
package com.quadatia.handbell;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import msghost.MsgHost;

// Starts Handbell in Robolectric as the launcher does, writes target/handbell.png and prints what the screen shows.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

  @Test
  public void start() throws Exception {
    HttpServer host = MsgHost.start(0, new File("stubs/msghost/data"));
    System.setProperty("msg.host", "http://127.0.0.1:" + host.getAddress().getPort());
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    activity.check_msg.join();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    View root = activity.getWindow().getDecorView();
    // The bitmap takes the decor view's laid-out width and height, so the layout must already have
    // run.
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new android.graphics.Canvas(bitmap));
    try (FileOutputStream out = new FileOutputStream("target/handbell.png")) {
      // PNG is lossless, so the quality value of 100 does not change the output.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    print(root, "");
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    // No dialog appears when the host's answer has no message.
    if (dialog != null) {
      System.out.println("Dialog \"" + shadowOf(dialog).getTitle() + "\": " + shadowOf(dialog).getMessage()
        + " [" + dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "] [" + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "]");
    }
    host.stop(0);
  }

  private static void print(View view, String indent) {
    // Views without an id print no name.
    String name = view.getId() == View.NO_ID ? "" : " " + view.getResources().getResourceEntryName(view.getId());
    // Covers TextView subclasses such as buttons too.
    String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
    System.out.println(indent + view.getClass().getSimpleName() + name + text + " at " + view.getLeft() + "," + view.getTop());
    if (view instanceof ViewGroup) {
      // Depth-first, with two more spaces of indent for each level.
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        print(((ViewGroup) view).getChildAt(i), indent + "  ");
      }
    }
  }
}
