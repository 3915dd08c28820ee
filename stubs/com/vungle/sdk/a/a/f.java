// Stand-in (Vungle SDK): the click log.
package com.vungle.sdk.a.a;

import android.util.Log;

public final class f {
	public static void a() {
		Log.v("VungleAdvert", "click");
	}

	public static void a(String fallback) {
		Log.v("VungleAdvert", "click fallback: " + fallback);
	}
}
