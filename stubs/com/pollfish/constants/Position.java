// Stand-in for the Pollfish SDK: where the survey panel sits.
package com.pollfish.constants;

public enum Position {
	TOP_LEFT, BOTTOM_LEFT, TOP_RIGHT, BOTTOM_RIGHT
}
