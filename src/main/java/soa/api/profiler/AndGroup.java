/*
 * AndGroup builds a group of geohabit ids, optionally with a level and a list of metadata values
 * for each id. The addGeoHabit overloads lazily create only the collections they touch, and each
 * returns this so calls can be chained. The list keeps every id added, in order. The maps are
 * keyed by id, so adding an id again overwrites its level or metadata while the list gains a
 * second entry. Collections that are never touched stay null and are omitted from JSON.
 */
package soa.api.profiler;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class AndGroup extends Group {

    /**
     * Set only by the one-argument constructor or setType. With the no-argument constructor it
     * stays null and is left out of JSON.
     */
    private String type = null;

    private List<Integer> geohabits = null;
    private Map<Integer, String> levels = null;
    private Map<Integer, List<String>> metadataValues = null;

    public AndGroup() {
    }

    public AndGroup(String t) {
        this.type = t;
    }

    /**
     * @param geoHabitId
     */
    public AndGroup addGeoHabit(Integer geoHabitId) {
        // Each single-id overload wraps the id in a one-element array and delegates to the array
        // form with the same extra arguments.
        return this.addGeoHabit(new Integer[]{geoHabitId});
    }

    /**
     * @param geoHabitId
     * @param level
     */
    public AndGroup addGeoHabit(Integer geoHabitId, String level) {
        return this.addGeoHabit(new Integer[]{geoHabitId}, level);
    }

    /**
     * @param geoHabitId
     * @param level
     * @param metadatas
     */
    public AndGroup addGeoHabit(Integer geoHabitId, String level, String[] metadatas) {
        return this.addGeoHabit(new Integer[]{geoHabitId}, level, metadatas);
    }

    /**
     * @param geoHabitId
     * @param metadatas
     */
    public AndGroup addGeoHabit(Integer geoHabitId, String[] metadatas) {
        return this.addGeoHabit(new Integer[]{geoHabitId}, metadatas);
    }

    /**
     * @param geoHabitId
     */
    public AndGroup addGeoHabit(Integer[] geoHabitId) {
        // The geoHabitId array must not be null, since its length is read directly. Its elements
        // are appended without any duplicate check.
        if (this.geohabits == null) {
            this.geohabits = new ArrayList<>();
        }
        for (int i = 0; i < geoHabitId.length; i++) {
            this.geohabits.add(geoHabitId[i]);
        }
        return this;
    }

    /**
     * @param geoHabitId
     * @param level
     */
    public AndGroup addGeoHabit(Integer[] geoHabitId, String level) {
        if (this.geohabits == null) {
            this.geohabits = new ArrayList<>();
        }
        if (this.levels == null) {
            this.levels = new HashMap<>();
        }
        // Every id in the array gets the same level. For example, ids {5, 7} with "high" give
        // levels {5: "high", 7: "high"}. A later addGeoHabit(5, "low") makes geohabits [5, 7, 5]
        // and changes 5's level to "low".
        for (int i = 0; i < geoHabitId.length; i++) {
            this.geohabits.add(geoHabitId[i]);
            this.levels.put(geoHabitId[i], level);
        }
        return this;
    }

    /**
     * @param geoHabitId
     * @param level
     * @param metadatas
     */
    public AndGroup addGeoHabit(Integer[] geoHabitId, String level, String[] metadatas) {
        if (this.geohabits == null) {
            this.geohabits = new ArrayList<>();
        }
        if (this.levels == null) {
            this.levels = new HashMap<>();
        }
        if (this.metadataValues == null) {
            this.metadataValues = new HashMap<>();
        }
        for (int i = 0; i < geoHabitId.length; i++) {
            this.geohabits.add(geoHabitId[i]);
            this.levels.put(geoHabitId[i], level);
            // A fresh ArrayList is copied from the array for each id, so the ids do not share one
            // list and later writes to the caller's array do not show here. metadatas must not be
            // null, because Arrays.asList throws on a null array.
            metadataValues.put(geoHabitId[i], new ArrayList<>(Arrays.asList(metadatas)));
        }
        return this;
    }

    /**
     * @param geoHabitId
     * @param metadatas
     */
    public AndGroup addGeoHabit(Integer[] geoHabitId, String[] metadatas) {
        // This path does not create or change levels, so ids added here have no level entry unless
        // one was set earlier for the same id.
        if (this.geohabits == null) {
            this.geohabits = new ArrayList<>();
        }
        if (this.metadataValues == null) {
            this.metadataValues = new HashMap<>();
        }
        for (int i = 0; i < geoHabitId.length; i++) {
            this.geohabits.add(geoHabitId[i]);
            metadataValues.put(geoHabitId[i], new ArrayList<>(Arrays.asList(metadatas)));
        }
        return this;
    }

    /**
     * @return the geohabits
     */
    public List<Integer> getGeohabits() {
        return geohabits;
    }

    /**
     * @return the levels
     */
    public Map<Integer, String> getLevels() {
        return levels;
    }

    /**
     * @return the metadataValues
     */
    public Map<Integer, List<String>> getMetadataValues() {
        return metadataValues;
    }

    /**
     * @return the type
     */
    public String getType() {
        return type;
    }

    /**
     * @param geohabits the geohabits to set
     */
    public void setGeohabits(List<Integer> geohabits) {
        // The setters replace whole collections with the caller's instances. Later addGeoHabit
        // calls then add into those objects, so they must be mutable.
        this.geohabits = geohabits;
    }

    /**
     * @param levels the levels to set
     */
    public void setLevels(Map<Integer, String> levels) {
        this.levels = levels;
    }

    /**
     * @param metadataValues the metadataValues to set
     */
    public void setMetadataValues(Map<Integer, List<String>> metadataValues) {
        this.metadataValues = metadataValues;
    }

    /**
     * @param type the type to set
     */
    public void setType(String type) {
        this.type = type;
    }
}
