package soa.api.profiler;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import soa.api.common.Location;
import soa.api.common.services.ResourceId;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class DayGridLocations extends ResourceId {

    private int day = 1;
    private List<Location> locations = null;

    /**
     * Add the Location to the list
     *
     * @param loc
     * @return true if the location has been added, false if the location is
     * already in the list
     */
    public boolean addLocation(Location loc) {
        boolean exists = false;
        if (locations != null) {
            Iterator<Location> iter = locations.iterator();
            while (iter.hasNext()) {
                Location l = iter.next();
                // Two locations match when country, region and city are all equal; other fields
                // are ignored. Entries already in the list must have non-null country, region and
                // city. A null in the new location simply fails to match.
                if (l.getCountry().equals(loc.getCountry())
                        && l.getRegion().equals(loc.getRegion())
                        && l.getCity().equals(loc.getCity())) {
                    exists = true;
                    break;
                }
            }
        } else {
            // A null list is created here, so the first location is always added.
            locations = new ArrayList<>();
        }
        if (!exists) {
            locations.add(loc);
        }
        return !exists;
    }

    /**
     * Get the day
     *
     * @return the day
     */
    public int getDay() {
        return day;
    }

    /**
     * Get the list of locations for the day
     *
     * @return the locations
     */
    public List<Location> getLocations() {
        return locations;
    }

    /**
     * Set the day
     *
     * @param day
     */
    public void setDay(int day) {
        this.day = day;
    }

    /**
     * Set the list of locations for the day
     *
     * @param locations
     */
    public void setLocations(List<Location> locations) {
        this.locations = locations;
    }
}
