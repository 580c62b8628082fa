/*
 * Counts launches in the private "apprater" preferences and shows a rating dialog on every call
 * once the count reaches LAUNCHES_UNTIL_PROMPT. Rate and No thanks both store the dontshowagain
 * flag, which ends counting and asking. Later stores nothing, so the next call asks again. Rate
 * then hands off to rateNow, which opens the store page.
 */
package com.quadatia.handbell;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class AppRater {

  // The user is first asked to rate at this launch.
  static final int LAUNCHES_UNTIL_PROMPT = 5;

  public static void appLaunched(final Context ctx)
  {
    final SharedPreferences prefs = ctx.getSharedPreferences("apprater", Context.MODE_PRIVATE);
    if (prefs.getBoolean("dontshowagain", false)) {
      return;
    }

    // The first call stores 1, so with LAUNCHES_UNTIL_PROMPT at 5 the fifth call is the first to
    // prompt.
    int launch_count = prefs.getInt("launch_count", 0) + 1;
    prefs.edit().putInt("launch_count", launch_count).apply();

    if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
      new AlertDialog.Builder(ctx)
        .setTitle("Rate Handbell")
        .setMessage("If you enjoy Handbell, please take a moment to rate it. Thanks for your support!")
        .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            // The flag is stored before the store is opened, so the asking ends even if starting
            // the store page throws.
            prefs.edit().putBoolean("dontshowagain", true).apply();
            rateNow(ctx);
          }
        })
        .setNeutralButton("Later", null)
        .setNegativeButton("No thanks", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            prefs.edit().putBoolean("dontshowagain", true).apply();
          }
        })
        .show();
    }
  }

  public static void rateNow(Context ctx)
  {
    try {
      // Without a handler for market: links, ActivityNotFoundException leads to the https page
      // instead.
      ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ctx.getPackageName())));
    } catch (ActivityNotFoundException e) {
      ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + ctx.getPackageName())));
    }
  }
}
