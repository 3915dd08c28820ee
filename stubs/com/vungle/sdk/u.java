// Stand-in (Vungle SDK): listens to the stage flipper's animation; the stand-in stages need none of it.
package com.vungle.sdk;

import android.view.animation.Animation;

class u implements Animation.AnimationListener {
	u(VungleAdvert advert) {
	}

	public void onAnimationStart(Animation animation) {
	}

	public void onAnimationEnd(Animation animation) {
	}

	public void onAnimationRepeat(Animation animation) {
	}
}
