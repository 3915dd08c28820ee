// Stand-in (Vungle SDK): one stage of the advert: its view (a()), resume (b()) and pause (c()).
// A stage that can't be built throws v.a.
package com.vungle.sdk;

import android.view.View;

abstract class v {
	final View view;

	v(View view) {
		this.view = view;
	}

	static class a extends Exception {
	}

	View a() {
		return view;
	}

	void b() {
	}

	void c() {
	}
}
