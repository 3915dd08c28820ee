// Stand-in (Vungle SDK): the end of the video: its view joins the session, then the advert moves on.
package com.vungle.sdk;

class s extends r {
	s(VungleAdvert advert) {
		super(advert);
	}

	@Override
	public void run() {
		ay.c().d.add(VungleAdvert.takeViewRecord());
		super.run();
	}
}
