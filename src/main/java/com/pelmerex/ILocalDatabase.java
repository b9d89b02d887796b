/*
 * Storage contract for local data: plain name/value strings, single location, network and profile
 * objects addressed by a string argument, and whole string-keyed maps of locations, candidate
 * stays and relevant places. The map methods also take a Context.
 */
package com.pelmerex;

import android.content.Context;

import java.util.Map;

import soa.api.profiler.UserProfile;
import soa.api.user.NetworkData;

public interface ILocalDatabase {

    /**
     * Removes the entry addressed by the given string; what it does with an unknown name depends
     * on the implementation.
     */
    public void deleteData(String args);

    /**
     * The wildcard value type means callers get values of unknown type and must check or cast them
     * before use.
     */
    public Map<String, ?> getAll();

    public Map<String, GeoQCandidateStay> readCandidates(Context context, String name);

    public String readData(String name);

    /**
     * Location here is the com.pelmerex type, unlike the android.location.Location used by
     * saveLocation and retrieveLocation.
     */
    public Map<String, Location> readMap(Context context, String name);

    public Map<String, GeoQRelevantPlace> readPositions(Context context, String name);

    public android.location.Location retrieveLocation(String args);

    public NetworkData retrieveNetworkData(String args);

    public UserProfile retrieveUserProfile(String args);

    public void saveData(String name, String value);

    public void saveDataNetwork(NetworkData networkData, String args);

    public void saveLocation(android.location.Location location, String args);

    public void saveMap(Context context, String name, Map<String, Location> data);

    public void saveUserProfile(UserProfile userProfile, String args);

    public void writeCandidates(Context context, String name, Map<String, GeoQCandidateStay> relativeMap);

    public void writePositions(Context context, String name, Map<String, GeoQRelevantPlace> relativeMap);

}
