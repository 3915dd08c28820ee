// Stand-in (Vungle SDK): hands the watched and total seconds of a view to the app's listener.
package com.vungle.sdk;

class e {
	static final String t = "view";

	static void a(double watchedSeconds, double totalSeconds) {
		if (VunglePub.listener != null) VunglePub.listener.onVungleView(watchedSeconds, totalSeconds);
	}
}
