/*
 * Shows the info_screen layout; the activity has no logic of its own.
 */
package com.quadatia.handbell;

import android.app.Activity;
import android.os.Bundle;

public class info_screen extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.info_screen);
  }
}
