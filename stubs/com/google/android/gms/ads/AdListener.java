// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only what MainActivity calls.
package com.google.android.gms.ads;

// Told what happens to an ad; each method does nothing unless overridden.
public abstract class AdListener {
	public void onAdLoaded(){
	}

	public void onAdClosed(){
	}
}
