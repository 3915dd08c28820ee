// Stand-in (Vungle SDK): the report of a played advert. The stand-in has no report server
// (b is empty), so a() is never reached and c() only logs; b() tells the app the advert ended.
package com.vungle.sdk;

import android.util.Log;

class al {
	String b;
	int c;

	al(aj ad) {
	}

	void a() {
		Log.v("VungleAdvert", "report sent");
	}

	void b() {
		if (VunglePub.listener != null) VunglePub.listener.onVungleAdEnd();
	}

	void c() {
		Log.v("VungleAdvert", "report kept, status " + c);
	}
}
