package com.solnedex.arbrowser.general;

/**
 * Angle conversions for the sensors' readings.
 */
class GeoUtils {

	public static double radToDegrees(double radians) {
		return Math.toDegrees(radians);
	}
}
