package com.pelmerex.profiles;

/**
 * Fine tracking: a location every minute at most, after a move of 50 m.
 */
public class AccuracyTrackingProfile extends TrackingProfile {

    public AccuracyTrackingProfile() {
        super(60, 50);
    }
}
