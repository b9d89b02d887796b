/*
 * Holds a location as stored on the device. Latitude and longitude are fixed by the constructor,
 * and accuracy is given there but can be replaced later. Speed, altitude, bearing, provider and
 * time are set afterwards and stay 0 or null until then. Serializable lets Java serialization
 * write it whole.
 */
package com.pelmerex;

import java.io.Serializable;

/**
 * A location as the SDK stores it on the device.
 */
public class Location implements Serializable {

    /**
     * Coordinates are kept as the strings given; nothing here parses or range-checks them.
     */
    private String latitude;
    private String longitude;
    private String accuracy;
    private float speed;
    private double altitude;
    private float bearing;
    private String provider;
    /**
     * No unit is fixed here; it stays 0 until setTime is called.
     */
    private long time;

    public Location(String latitude, String longitude, String accuracy) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(String accuracy) {
        this.accuracy = accuracy;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public float getBearing() {
        return bearing;
    }

    public void setBearing(float bearing) {
        this.bearing = bearing;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
