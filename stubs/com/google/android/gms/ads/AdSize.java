// Stand-in for Google Mobile Ads' AdSize: only the banner size the app asks for.
package com.google.android.gms.ads;

public final class AdSize {
	public static final AdSize SMART_BANNER = new AdSize(50);

	final int heightDp;

	AdSize(int heightDp) {
		this.heightDp = heightDp;
	}
}
