// Stand-in (Vungle SDK): the end of a page stage: the advert moves to its next stage.
package com.vungle.sdk;

class r implements Runnable {
	final VungleAdvert advert;

	r(VungleAdvert advert) {
		this.advert = advert;
	}

	public void run() {
		advert.nextStage();
		advert.showStage();
	}
}
