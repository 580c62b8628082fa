// Stand-in for the Google Mobile Ads SDK, which no registry here serves: no ad network is reached.
// Every load succeeds; where the real SDK would load or show an interstitial, one line is logged under "Ads".
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

public class InterstitialAd {

  private final String adUnitId;
  private FullScreenContentCallback callback;

  private InterstitialAd(String adUnitId) {
    this.adUnitId = adUnitId;
  }

  public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback loadCallback) {
    Log.i("Ads", "interstitial load " + adUnitId);
    loadCallback.onAdLoaded(new InterstitialAd(adUnitId));
  }

  public void setFullScreenContentCallback(FullScreenContentCallback callback) {
    this.callback = callback;
  }

  public void show(Activity activity) {
    Log.i("Ads", "interstitial show " + adUnitId);
    if (callback != null) {
      callback.onAdShowedFullScreenContent();
      // Dismissed at once here; the SDK reports dismissal when the user closes the ad.
      callback.onAdDismissedFullScreenContent();
    }
  }
}
