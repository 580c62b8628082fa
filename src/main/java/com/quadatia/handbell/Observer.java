package com.quadatia.handbell;

import android.app.Application;

/**
 * The app's Application; tests cast getApplication() to it to read locked.
 */
public class Observer extends Application {

  // The lock state that MainActivity hands on, so it is visible outside the activity.
  boolean locked = false;

  public void setVar(boolean locker)
  {
    locked = locker;
  }
}
