/*
 * Serializable record for one geohash cell that groups the stays seen there with summary figures:
 * a date span, a mean stay value and two percentages. It only stores values. The constructor sets
 * just the geohash, and every other figure comes through the setters.
 */
package com.pelmerex;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class GeoQCandidateStay implements Serializable {

    private String idGeoHash = null;
    /**
     * Null until setArrStays is called; the setter keeps the caller's list object, so later
     * changes to that list show here.
     */
    private ArrayList<GeoQStay> arrStays = null;
    private Date initialDate = null;
    private Date finalDate = null;
    /**
     * All three figures default to 0 and are stored as given; their scale depends on the caller.
     */
    private double mediumStay = 0;
    private double pctNight = 0;
    private double pctLabourDay = 0;
    
    public GeoQCandidateStay ( String _idGeoHash ){
        idGeoHash = _idGeoHash;
        
    }

    public ArrayList<GeoQStay> getArrStays() {
        return arrStays;
    }

    public Date getFinalDate() {
        return finalDate;
    }

    public String getIdGeoHash() {
        return idGeoHash;
    }

    public Date getInitialDate() {
        return initialDate;
    }

    public double getMediumStay() {
        return mediumStay;
    }

    public double getPctLabourDay() {
        return pctLabourDay;
    }

    public double getPctNight() {
        return pctNight;
    }

    public void setArrStays(ArrayList<GeoQStay> arrStays) {
        this.arrStays = arrStays;
    }

    public void setFinalDate(Date finalDate) {
        this.finalDate = finalDate;
    }

    public void setIdGeoHash(String idGeoHash) {
        this.idGeoHash = idGeoHash;
    }

    public void setInitialDate(Date initialDate) {
        this.initialDate = initialDate;
    }

    public void setMediumStay(double mediumStay) {
        this.mediumStay = mediumStay;
    }

    public void setPctLabourDay(double pctLabourDay) {
        this.pctLabourDay = pctLabourDay;
    }

    public void setPctNight(double pctNight) {
        this.pctNight = pctNight;
    }
    
    
    
}
