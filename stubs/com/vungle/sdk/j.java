// Stand-in (Vungle SDK): one video view: start time (a), video length (b) and time watched (c), in ms.
package com.vungle.sdk;

class j {
	long a;
	long b;
	long c;
}
