/*
 * Serializable record of a place identified by a geohash, with a date span, a free-form type label
 * and a stay count. It only holds values: the constructor fixes the geohash and the setters supply
 * the rest.
 */
package com.pelmerex;

import java.io.Serializable;
import java.util.Date;

public class GeoQRelevantPlace implements Serializable  {

    private String idGeoHash = null;
    private Date initialDate = null;
    private Date finalDate = null;
    private String type = null;
    /**
     * Starts at 0 and is stored as given; nothing here keeps it in step with any list of stays.
     */
    private int numStays = 0;
    
    public GeoQRelevantPlace ( String _idGeoHash ){
        idGeoHash = _idGeoHash;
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
    public int getNumStays() {
        return numStays;
    }
    public String getType() {
        return type;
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
    public void setNumStays(int numStays) {
        this.numStays = numStays;
    }
    public void setType(String type) {
        this.type = type;
    }
    
    
}
