// Stand-in (Vungle SDK): the page stage after the video; it works as x does.
package com.vungle.sdk;

import android.content.Context;

class w extends x {
	w(Context c, String page, Runnable done) throws a {
		super(c, page, done);
	}
}
