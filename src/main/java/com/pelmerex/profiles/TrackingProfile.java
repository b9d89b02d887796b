package com.pelmerex.profiles;

/**
 * <p/>
 * Contains the parameters for how tracking will occur.
 */
public abstract class TrackingProfile {

    /**
     * Minimum time between location updates
     */
    private long minUpdateTime;
    /**
     * Minimum distance between location updates
     */
    private float minDistance;

    /**
     * The default tracking profile uses no minimum time or distance
     * between updates
     */
    public TrackingProfile() {

        // Zero time and distance mean no minimum between updates.
        this.minUpdateTime = 0;
        this.minDistance = 0;

    }

    /**
     * set min update time and distance
     *
     * @param time     minimum time between location updates
     * @param distance minimum distance between location updates
     */
    public TrackingProfile(long time, float distance) {
        // Values are stored unchecked; negative values are kept as given.
        this.minUpdateTime = time;
        this.minDistance = distance;
    }


    /**
     * @return minimum distance between location updates
     */
    public float getMinDistance() {
        // Returns the stored value as is; this class never converts units.
        return minDistance;
    }

    /**
     * @return minimum time between location updates
     */
    public long getMinUpdateTime() {
        return minUpdateTime;
    }

    /**
     * set minimum distance between location updates
     */
    public void setMinDistance(float distance) {
        this.minDistance = distance;
    }

    /**
     * set minimum time between location updates
     */
    public void setMinUpdateTime(long milliseconds) {
        // Time is in milliseconds, e.g. 5000 asks for at least five seconds between updates.
        this.minUpdateTime = milliseconds;
    }

}
