package soa.api.profiler;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import soa.api.common.Extra;
import soa.api.common.services.ResourceId;

/**
 * geohabits, hours, dwelltimes, geohashes, latLongs and places are parallel lists. Each accepted
 * addGeohabit appends one entry to each of them, so index i describes the same stop. metadata and
 * placesId are filled only through their setters.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class DayGrid extends ResourceId {

  /**
   * Day and day of week stay 1 until a setter or GeoGridAccount.addDayGrid sets them.
   */
  private int day = 1;
  private int dayOfWeek = 1;
  private List<Integer> geohabits = null;
  private List<Integer> hours = null;
  private List<Integer> dwelltimes = null;
  private Map<Integer, List<Extra>> metadata = null;
  private Map<Integer, String> placesId = null;
  private Map<String, List<Extra>> extras = null;
  private List<String> places = null;
  private List<String> geohashes = null;
  private List<String> latLongs = null;

  /**
   * Add the GeoHabit (line) to the day
   * The maximum number of repetition for the same GeoHabit is two times
   *
   * @return true if the GeohHabit is added, false if limits has been reached or in
   * case the last occurrence of the same GeoHabit is saved at the same hour
   */
  public boolean addGeohabit(int geohabit, int hour, int dwelltime, List<Extra> extras, String place, String geohash, String latitude, String longitude) {

    // Lists are created lazily. Lists set through the setters with different lengths break the
    // pairing by index.
    if (this.geohabits == null) {
      this.geohabits = new ArrayList<>();
    }
    if (this.hours == null) {
      this.hours = new ArrayList<>();
    }
    if (this.dwelltimes == null) {
      this.dwelltimes = new ArrayList<>();
    }
    if (this.extras == null) {
      this.extras = new HashMap<>();
    }
    if (this.places == null) {
      this.places = new ArrayList<>();
    }
    if (this.geohashes == null) {
      this.geohashes = new ArrayList<>();
    }
    if (this.latLongs == null) {
      this.latLongs = new ArrayList<>();
    }

    // Check if the same GeoHabit is repeated twice in the day
    // and if its last occurrence is at the same hour
    int prevHour = -1;
    int count = 0;
    int index = 0;
    // prevHour ends as the hour of the last earlier occurrence of this geohabit, or -1 if there is
    // none. Example: with 7 stored at hour 9, adding 7 at hour 9 is refused, 7 at hour 10 is
    // accepted, and a third 7 is refused at any hour.
    for (Integer gId : this.geohabits) {
      if (gId == geohabit) {
        count++;
        try {
          // If hours has no entry at this index, the exception is dropped and prevHour keeps its
          // earlier value.
          prevHour = this.hours.get(index);
        } catch (Exception e) {
        }
      }
      index++;
    }
    if (count >= 2 || prevHour == hour) {
      return false;
    }

    this.geohabits.add(geohabit);
    this.hours.add(hour);
    this.dwelltimes.add(dwelltime);
    this.geohashes.add(geohash);
    // Stored as "latitude, longitude", e.g. "45.1, 9.2". A null coordinate appears as "null".
    this.latLongs.add(latitude + ", " + longitude);
    if (place == null) {
      // A missing place is stored as "-", so places never holds null.
      place = "-";
    }
    if (extras != null) {
      // extras is keyed by place, not by index. A later stop at the same place, or any two stops
      // without a place, replaces the earlier extras. Null extras leave an existing entry in
      // place.
      this.extras.put(place, extras);
    }
    this.places.add(place);
    return true;
  }

  /**
   * @return the day
   */
  public int getDay() {
    return day;
  }

  /**
   * @return the dayOfWeek
   */
  public int getDayOfWeek() {
    return dayOfWeek;
  }

  /**
   * @return the dwelltimes
   */
  public List<Integer> getDwelltimes() {
    return dwelltimes;
  }

  /**
   * @return the extras
   */
  public Map<String, List<Extra>> getExtras() {
    return extras;
  }

  /**
   * @return the geohabits
   */
  public List<Integer> getGeohabits() {
    return geohabits;
  }

  /**
   * @return the geohashes
   */
  public List<String> getGeohashes() {
    return geohashes;
  }

  /**
   * @return the hours
   */
  public List<Integer> getHours() {
    return hours;
  }

  /**
   * @return the latLongs
   */
  public List<String> getLatLongs() {
    return latLongs;
  }

  /**
   * @return the metadata
   */
  public Map<Integer, List<Extra>> getMetadata() {
    return metadata;
  }

  /**
   * @return the places
   */
  public List<String> getPlaces() {
    return places;
  }

  /**
   * @return the places identifiers
   */
  public Map<Integer, String> getPlacesId() {
    return placesId;
  }

  /**
   * @param day the day to set
   */
  public void setDay(int day) {
    this.day = day;
  }

  /**
   * @param dayOfWeek the dayOfWeek to set
   */
  public void setDayOfWeek(int dayOfWeek) {
    this.dayOfWeek = dayOfWeek;
  }

  /**
   * @param dwelltimes the dwelltimes to set
   */
  public void setDwelltimes(List<Integer> dwelltimes) {
    this.dwelltimes = dwelltimes;
  }

  /**
   * @param extras the extras to set
   */
  public void setExtras(Map<String, List<Extra>> extras) {
    this.extras = extras;
  }

  /**
   * @param geohabits the geohabits to set
   */
  public void setGeohabits(List<Integer> geohabits) {
    this.geohabits = geohabits;
  }

  /**
   * @param geohashes the geohashes to set
   */
  public void setGeohashes(List<String> geohashes) {
    this.geohashes = geohashes;
  }

  /**
   * @param hours the hours to set
   */
  public void setHours(List<Integer> hours) {
    this.hours = hours;
  }

  /**
   * @param latLongs the latLongs to set
   */
  public void setLatLongs(List<String> latLongs) {
    this.latLongs = latLongs;
  }

  /**
   * @param metadata the medadata to set
   */
  public void setMetadata(Map<Integer, List<Extra>> metadata) {
    this.metadata = metadata;
  }

  /**
   * @param places the places to set
   */
  public void setPlaces(List<String> places) {
    this.places = places;
  }

  /**
   * @param placesId the places identifiers to set
   */
  public void setPlacesIds(Map<Integer, String> placesId) {
    this.placesId = placesId;
  }
}
