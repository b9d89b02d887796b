/*
 * Serializable record of one visit to a geohash cell: arrival and departure times, a length and
 * two day-type values, all supplied by callers through setters.
 */
package com.pelmerex;

import java.io.Serializable;
import java.util.Date;

public class GeoQStay implements Serializable {

    private String idGeoHash = null;
    private Date arrival = null;
    private Date departure = null;
    /**
     * Not computed from arrival and departure; the setter stores whatever number it is given, and
     * the default is 0.
     */
    private double lengthStay = 0;
    /**
     * Stored as double rather than boolean, so values other than 0 and 1 are accepted; the same
     * holds for isNight.
     */
    private double isLabourDay = 0;
    private double isNight = 0;
    
    public GeoQStay ( String _idGeoHash ){
        idGeoHash = _idGeoHash;
    }

    public Date getArrival() {
        return arrival;
    }

    public Date getDeparture() {
        return departure;
    }

    public String getIdGeoHash() {
        return idGeoHash;
    }

    public double getIsLabourDay() {
        return isLabourDay;
    }

    public double getIsNight() {
        return isNight;
    }

    public double getLengthStay() {
        return lengthStay;
    }

    public void setArrival(Date arrival) {
        this.arrival = arrival;
    }

    public void setDeparture(Date departure) {
        this.departure = departure;
    }

    public void setIdGeoHash(String idGeoHash) {
        this.idGeoHash = idGeoHash;
    }

    public void setIsLabourDay(double isLabourDay) {
        this.isLabourDay = isLabourDay;
    }

    public void setIsNight(double isNight) {
        this.isNight = isNight;
    }

    public void setLengthStay(double lengthStay) {
        this.lengthStay = lengthStay;
    }

    
    
    
}
