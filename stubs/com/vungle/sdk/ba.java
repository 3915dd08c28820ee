// Stand-in (Vungle SDK): checks. f() names why an advert can't play (null when it can); e()
// whether a report address is set.
package com.vungle.sdk;

import android.text.TextUtils;

class ba {
	static String f(aj ad) {
		return ad == null ? "no advert cached" : null;
	}

	static boolean e(String address) {
		return !TextUtils.isEmpty(address);
	}
}
