// Stand-in (Vungle SDK): opens an advert's click target.
package com.vungle.sdk;

import android.content.Intent;
import android.net.Uri;

class q {
	final VungleAdvert advert;

	q(VungleAdvert advert) {
		this.advert = advert;
	}

	Runnable a(final String target) {
		return new Runnable() {
			public void run() {
				advert.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(target)));
			}
		};
	}
}
