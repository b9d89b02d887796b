package com.solnedex.arbrowser.general;

/**
 * A POI's dot on the radar: its position in pixels from the radar's centre, and its bearing.
 */
class RadarPOI {

	float X_value;
	float Y_value;
	float bearingInDegrees;
}
