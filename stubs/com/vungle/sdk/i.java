// Stand-in (Vungle SDK): one play session: its length in ms (b) and the video views in it (d).
package com.vungle.sdk;

import android.util.Log;

import java.util.ArrayList;

class i {
	long b;
	ArrayList<j> d = new ArrayList<j>();

	// Closes the session: a video cut short still counts as a view.
	i a() {
		if (ay.d().b > 0) d.add(VungleAdvert.takeViewRecord());
		return this;
	}

	void a(String event) {
		Log.v("VungleAdvert", "event: " + event);
	}
}
