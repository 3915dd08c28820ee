// Stand-in for the Vungle video ad SDK. init() caches one stand-in advert; an incentivized
// advert plays in VungleAdvert, which reports to the listener through the stand-in classes
// beside this one (e, al, ak).
package com.vungle.sdk;

import android.content.Context;
import android.content.Intent;

public final class VunglePub {
	static Context context;
	static EventListener listener;

	public interface EventListener {
		void onVungleAdEnd();

		void onVungleAdStart();

		void onVungleView(double watchedSeconds, double totalSeconds);
	}

	public static void init(Context c, String appId) {
		context = c;
		aj.current = new aj();
	}

	public static void setEventListener(EventListener l) {
		listener = l;
	}

	public static boolean isVideoAvailable() {
		return aj.current != null && !ak.playing;
	}

	public static boolean isVideoAvailable(boolean debug) {
		return isVideoAvailable();
	}

	public static void onPause() {
	}

	public static void onResume() {
	}

	public static void displayIncentivizedAdvert(boolean showClose) {
		ak.t = true;
		ak.D = false;
		context.startActivity(new Intent(context, VungleAdvert.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
