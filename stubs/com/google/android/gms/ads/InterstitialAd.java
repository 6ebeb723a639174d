// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only what MainActivity calls.
// No ad is fetched or drawn: a load finishes on the main looper and showing closes the ad at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {
	private AdListener pvclsListener = new AdListener(){};
	private boolean pvbooLoaded = false;

	public InterstitialAd(Context vlclsContext){
	}

	/**
	 * Ignored here; the SDK needs an id set before loadAd.
	 */
	public void setAdUnitId(String vlstrAdUnitId){
	}

	public void setAdListener(AdListener vlclsListener){
		pvclsListener = vlclsListener;
	}

	// The load finishes after this returns, as a real one does.
	public void loadAd(AdRequest vlclsRequest){
		// Always succeeds; a failed load never happens here.
		new Handler(Looper.getMainLooper()).post(new Runnable(){
			public void run(){
				pvbooLoaded = true;
				pvclsListener.onAdLoaded();
			}
		});
	}

	public boolean isLoaded(){
		return pvbooLoaded;
	}

	// Uses the loaded ad up, then tells the listener it was closed.
	public void show(){
		pvbooLoaded = false;
		pvclsListener.onAdClosed();
	}
}
