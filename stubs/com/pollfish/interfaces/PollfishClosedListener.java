// Stand-in for the Pollfish SDK listener interface of the same name.
package com.pollfish.interfaces;

public interface PollfishClosedListener {
	void onPollfishClosed();
}
