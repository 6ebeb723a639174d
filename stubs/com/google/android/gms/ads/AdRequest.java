// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only what MainActivity calls.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

// An ad request and the devices on which it is a test request.
public final class AdRequest {
	public static final String DEVICE_ID_EMULATOR = "emulator";

	private final List<String> pvlstTestDevices;

	private AdRequest(List<String> vllstTestDevices){
		pvlstTestDevices = vllstTestDevices;
	}

	public static final class Builder {
		private final List<String> pvlstTestDevices = new ArrayList<String>();

		public Builder addTestDevice(String vlstrDeviceId){
			pvlstTestDevices.add(vlstrDeviceId);

			return this;
		}

		public AdRequest build(){
			return new AdRequest(new ArrayList<String>(pvlstTestDevices));
		}
	}
}
