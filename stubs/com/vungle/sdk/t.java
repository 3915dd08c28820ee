// Stand-in (Vungle SDK): the end of the page stage after the video; it works as r does.
package com.vungle.sdk;

class t extends r {
	t(VungleAdvert advert) {
		super(advert);
	}
}
