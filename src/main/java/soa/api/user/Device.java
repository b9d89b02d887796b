/*
 * Tracks one device's account, last update time, geohash, location and segments, plus two maps
 * from place or trigger names to timestamps. The add, has and remove methods all accept a map that
 * is still null: add creates it, has reports false and remove does nothing, so callers need not
 * set up the maps first.
 */
package soa.api.user;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import soa.api.common.Location;

/**
 * Null fields, including maps never created, are omitted from JSON; lastUpdateTimestamp is
 * primitive and always written.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)

public class Device implements Serializable {

    private Account account = null;
    private long lastUpdateTimestamp = 0;
    private String lastGeohash = null;

    private Location location = null;
    private HashMap<String, Long> hmPlaceList = null;
    private HashMap<String, Long> hmTriggerList = null;
    private List<String> segments = null;

    public Device() {
    }

    /**
     * A null map is created by the first addPlace or addTrigger call.
     */
    public Device(Account account, long epoh_utc, HashMap<String, Long> hmPlaceList, HashMap<String, Long> hmTriggerList) {
        // The given maps are stored by reference, so later add and remove calls also change the
        // caller's map.
        this.account = account;
        this.lastUpdateTimestamp = epoh_utc;
        this.hmPlaceList = hmPlaceList;
        this.hmTriggerList = hmTriggerList;
    }

    public void addPlace(String place, Long time) {
        if (hmPlaceList == null) {
            hmPlaceList = new HashMap<>();
        }
        // put replaces any earlier time for the same place, so each place keeps only its most
        // recent time.
        hmPlaceList.put(place, time);
    }

    /**
     * Same lazy creation and overwrite rule as addPlace, applied to the trigger map.
     */
    public void addTrigger(String trigger, Long time) {
        if (hmTriggerList == null) {
            hmTriggerList = new HashMap<>();
        }
        hmTriggerList.put(trigger, time);
    }

    public Account getAccount() {
        return account;
    }

    public String getLastGeohash() {
        return lastGeohash;
    }

    public long getLastUpdateTimestamp() {
        return lastUpdateTimestamp;
    }

    public Location getLocation() {
        return location;
    }

    public HashMap<String, Long> getPlaceList() {
        return hmPlaceList;
    }

    public List<String> getSegments() {
        return segments;
    }

    public HashMap<String, Long> getTriggerList() {
        return hmTriggerList;
    }

    public boolean hasPlace (String place) {
        // Checks keys only; a place stored with a null time still counts as present.
        return (hmPlaceList != null && hmPlaceList.containsKey(place));
    }

    public boolean hasTrigger (String trigger) {
        return (hmTriggerList != null && hmTriggerList.containsKey(trigger));
    }

    public void removePlace(String place) {
        if (hmPlaceList != null) {
            hmPlaceList.remove(place);
        }
    }

    public void removeTrigger(String trigger) {
        if (hmTriggerList != null) {
            hmTriggerList.remove(trigger);
        }
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public void setLastGeohash(String lastGeohash) {
        this.lastGeohash = lastGeohash;
    }

    /**
     * Writes the same field that getLastUpdateTimestamp reads.
     */
    public void setLastUpdate(long lastUpdate) {
        this.lastUpdateTimestamp = lastUpdate;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setPlaceList(HashMap<String, Long> hmPlaceList) {
        this.hmPlaceList = hmPlaceList;
    }

    public void setSegments (List<String> segments) {
        this.segments = segments;
    }

    public void setTriggerList(HashMap<String, Long> hmTriggerList) {
        this.hmTriggerList = hmTriggerList;
    }
}
