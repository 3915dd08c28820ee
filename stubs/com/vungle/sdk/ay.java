// Stand-in (Vungle SDK): the play session store: the settings, the session (i) and the view
// record (j) of the video now playing.
package com.vungle.sdk;

import android.util.Log;

class ay {
	static final ay instance = new ay();
	static i session = new i();
	static j view = new j();
	final AdvertSettings settings = new AdvertSettings();

	static ay a() {
		return instance;
	}

	static i c() {
		return session;
	}

	static void a(i s) {
		session = s;
	}

	static j d() {
		return view;
	}

	static void a(j v) {
		view = v;
	}

	static void a(Throwable error) {
		Log.e("VungleAdvert", "advert failed", error);
	}
}
