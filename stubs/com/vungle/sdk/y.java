// Stand-in (Vungle SDK): the video stage. It plays for the advert's length, counting the time
// watched into the view record (ay.d()); at the end, or when stopped (d()), it hands over.
package com.vungle.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

class y extends v {
	final Handler handler = new Handler(Looper.getMainLooper());
	final Runnable done;
	boolean ended;
	final Runnable tick = new Runnable() {
		public void run() {
			j record = ay.d();
			record.c += 1000;
			((TextView) view).setText("Video " + record.c / 1000 + " / " + record.b / 1000 + " s");
			if (record.c >= record.b) d();
			else handler.postDelayed(this, 1000);
		}
	};

	y(Context c, String path, int seconds, int skipAfter, Runnable done) throws a {
		super(new TextView(c));
		if (path == null) throw new a();
		this.done = done;
		((TextView) view).setGravity(Gravity.CENTER);
		ay.d().a = System.currentTimeMillis();
		ay.d().b = seconds * 1000L;
		b();
	}

	// whether the video may be skipped: the stand-in's can't be
	void a(boolean skippable) {
	}

	@Override
	void b() {
		handler.removeCallbacks(tick);
		if (!ended) handler.postDelayed(tick, 1000);
	}

	@Override
	void c() {
		handler.removeCallbacks(tick);
	}

	void d() {
		if (ended) return;
		ended = true;
		handler.removeCallbacks(tick);
		done.run();
	}
}
