// Stand-in for Google Mobile Ads' AdView: a plain banner labelled "Ad". A load finishes on the
// next turn of the main looper and is reported to the listener set by then.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
	AdListener listener;
	boolean destroyed;

	public AdView(Context context) {
		super(context);
		setText("Ad");
		setGravity(Gravity.CENTER);
		setTextColor(0xFFFFFFFF);
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSize(AdSize size) {
		setMinHeight((int) (size.heightDp * getResources().getDisplayMetrics().density));
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (!destroyed && listener != null) listener.onAdLoaded();
			}
		});
	}

	public void destroy() {
		destroyed = true;
	}
}
