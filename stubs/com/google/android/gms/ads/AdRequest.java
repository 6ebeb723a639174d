// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only what MainActivity calls.
// No ad is fetched, so the request carries nothing.
package com.google.android.gms.ads;

public final class AdRequest {
	public static final String DEVICE_ID_EMULATOR = "emulator";

	public static final class Builder {
		/**
		 * Ignores the id; the SDK's builder records it.
		 */
		public Builder addTestDevice(String vlstrDeviceId){
			return this;
		}

		public AdRequest build(){
			return new AdRequest();
		}
	}
}
