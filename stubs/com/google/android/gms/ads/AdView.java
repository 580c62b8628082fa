// Stand-in for the Google Mobile Ads SDK, which no registry here serves: no ad network is reached.
// The view shows nothing; where the real SDK would request a banner, one line is logged under "Ads".
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class AdView extends View {

  private String adUnitId;
  private AdSize adSize;

  public AdView(Context context) {
    super(context);
  }

  // No ad is ever loaded, so the view keeps no size, as the real one does until an ad arrives.
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    setMeasuredDimension(0, 0);
  }

  public void setAdUnitId(String adUnitId) {
    this.adUnitId = adUnitId;
  }

  public void setAdSize(AdSize adSize) {
    this.adSize = adSize;
  }

  public void loadAd(AdRequest request) {
    Log.i("Ads", "banner " + adUnitId + " " + adSize);
  }

  public void resume() {
  }

  public void pause() {
  }

  public void destroy() {
  }
}
