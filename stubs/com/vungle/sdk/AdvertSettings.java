// Stand-in (Vungle SDK): the advert's settings: c and d the click targets, l the video length and
// k the seconds before it may be skipped.
package com.vungle.sdk;

class AdvertSettings {
	String c;
	String d;
	int k = 5;
	int l = 15;
}
