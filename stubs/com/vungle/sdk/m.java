// Stand-in (Vungle SDK): the advert's flipper of stage views.
package com.vungle.sdk;

import android.content.Context;
import android.widget.ViewFlipper;

class m extends ViewFlipper {
	m(Context c) {
		super(c);
	}
}
