package com.quadatia.handbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  @Test
  public void startShowsTheBellAndRunsInsideObserver() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    for (int id : new int[] {R.id.imageView, R.id.clapper, R.id.reviewbt, R.id.infobt, R.id.gearbt, R.id.lock_bt, R.id.power_bt, R.id.spinner, R.id.adViewiWhip}) {
      assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
    }
    assertEquals(38, activity.spinner.getCount());
    assertEquals(38, activity.vocArray.size());
    assertTrue(activity.getApplication() instanceof Observer);
  }
}
