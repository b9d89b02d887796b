package com.pelmerex.profiles;

/**
 * Coarse tracking: a location every 5 minutes at most, after a move of 500 m.
 */
public class RoughTrackingProfile extends TrackingProfile {

    public RoughTrackingProfile() {
        super(300, 500);
    }
}
