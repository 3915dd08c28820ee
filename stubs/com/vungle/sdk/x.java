// Stand-in (Vungle SDK): a page stage, shown for three seconds; without a page it can't be built.
package com.vungle.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

class x extends v {
	x(Context c, String page, Runnable done) throws a {
		super(new TextView(c));
		if (page == null) throw new a();
		((TextView) view).setText(page);
		new Handler(Looper.getMainLooper()).postDelayed(done, 3000);
	}
}
