// Stand-in (Vungle SDK): the advert's state flags. t/u and D tell whether the advert is
// incentivized, F whether the video may be skipped, i whether views are reported, k that the
// advert has been shown.
package com.vungle.sdk;

class ak {
	static boolean playing;
	static boolean F;
	static boolean k;
	static boolean i = true;
	static boolean t;
	static boolean D;
	static boolean u;

	static void a(boolean start) {
		playing = start;
		if (start && VunglePub.listener != null) VunglePub.listener.onVungleAdStart();
	}

	static aj e() {
		return aj.current;
	}
}
