/*
 * Stores app data in two ways: strings and Gson-encoded JSON objects go under keys in a
 * SharedPreferences instance, and whole maps of locations, candidate stays and relevant places go
 * into Java-serialized files in a userdata cache folder. The JSON path converts Android locations
 * to and from the app's own Location type through parseLoc and reverseLoc, so saveLocation and
 * retrieveLocation work as a pair. Each file writer replaces a file named after file_name with a
 * .ser suffix. The matching reader builds the same path and decodes the file through
 * StoredMapInputStream, which admits only a fixed set of classes. Most methods catch failures,
 * print them, and then return null or skip the write instead of throwing.
 */
package com.pelmerex;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import soa.api.profiler.UserProfile;
import soa.api.user.NetworkData;

/**
 * The read methods cast the untyped result of readObject to a generic map, and that unchecked cast
 * is why this warning is suppressed.
 */
@SuppressWarnings("unchecked")
public class LocalDatabaseWithSharedPreferences implements ILocalDatabase {

    /**
     * The no-argument constructor leaves this null. The Gson-based save and retrieve methods check
     * for that and then do nothing or return null, but the other preference methods dereference it
     * directly.
     */
    private SharedPreferences sharedPreferences = null;

    /**
     * Reads back only the classes of the maps that this database writes; a file holding any other
     * class is not read.
     */
    private static class StoredMapInputStream extends ObjectInputStream {

        /**
         * Every class descriptor met in the stream passes through resolveClass, and each one must
         * be named here by its full binary name. That includes the class of each object held in a
         * field. If a stored type gains a field of a new serializable type, that type must be
         * added here, or reading its files will return null.
         */
        private static final List<String> STORED_CLASSES = Arrays.asList(HashMap.class.getName(),
                ArrayList.class.getName(), Date.class.getName(), Location.class.getName(),
                GeoQCandidateStay.class.getName(), GeoQStay.class.getName(), GeoQRelevantPlace.class.getName());

        StoredMapInputStream(InputStream in) throws IOException {
            super(in);
        }

        @Override
        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
            // The rejection is an InvalidClassException, which is an IOException, so the read
            // methods catch it and return null just as they do for a corrupt file.
            if (!STORED_CLASSES.contains(desc.getName())) {
                throw new InvalidClassException(desc.getName(), "not a stored class");
            }
            return super.resolveClass(desc);
        }
    }

    /**
     * Leaves sharedPreferences null, so only the file-based methods and the null-checked Gson
     * methods are usable on such an instance.
     */
    public LocalDatabaseWithSharedPreferences(){ }

    public LocalDatabaseWithSharedPreferences(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
    }


    /**
     * Copies each field of the Android location into the app's Location. Latitude, longitude and
     * accuracy become decimal strings, so a latitude of 45.5 is stored as "45.5". A null argument
     * throws inside the try block, and the method returns null.
     */
    public static Location parseLoc(android.location.Location l) {
        try {
            Location location = new Location(String.valueOf(l.getLatitude()), String.valueOf(l.getLongitude()), String.valueOf(l.getAccuracy()));
            location.setSpeed(l.getSpeed());
            location.setAltitude(l.getAltitude());
            location.setAccuracy(String.valueOf(l.getAccuracy()));
            location.setBearing(l.getBearing());
            location.setProvider(l.getProvider());
            location.setTime(l.getTime());
            return location;
        } catch (final Exception e ){
            return null;
        }
    }

    /**
     * Reverses parseLoc by parsing the string fields back to numbers, so "45.5" becomes 45.5
     * through Double.parseDouble. A coordinate or accuracy string that does not parse, or a null
     * loc, ends in the catch block and yields null.
     */
    public static android.location.Location reverseLoc(Location loc){
        try {
            android.location.Location l = new android.location.Location(loc.getProvider());
            l.setLatitude(Double.parseDouble(loc.getLatitude()));
            l.setLongitude(Double.parseDouble(loc.getLongitude()));
            l.setSpeed(loc.getSpeed());
            l.setAltitude(loc.getAltitude());
            l.setAccuracy(Float.valueOf(loc.getAccuracy()));
            l.setBearing(loc.getBearing());
            l.setProvider(loc.getProvider());
            l.setTime(loc.getTime());
            return l;
        } catch (final Exception e) {
            return null;
        }

    }

    @Override
    public void deleteData(String key) {
        try {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.remove(key);
            // apply commits the removal to the in-memory preferences at once and writes it to disk
            // asynchronously, so a readData right after this no longer sees the key.
            editor.apply();
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Map<String, ?> getAll() {
        // The returned map holds every stored entry, including the JSON strings written by the
        // save methods, not only plain values saved by saveData.
        return sharedPreferences.getAll();
    }

    @Override
    public Map<String, GeoQCandidateStay> readCandidates(Context context, String file_name) {
        File directory;
        // The folder is the userdata subfolder of the external cache when external storage is
        // mounted, and of the internal cache otherwise. A file written under one mount state is
        // therefore looked for in the other folder if the state changes, and the read fails with
        // FileNotFoundException.
        if (Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED)) {
            directory = new File(context.getExternalCacheDir() + "/userdata");
        } else {
            directory = new File(context.getCacheDir().getAbsolutePath() + "/userdata");
        }
        if (!directory.exists()) {
            directory.mkdirs();
        }
        // For a file_name of "stays", this resolves to userdata/stays.ser inside whichever cache
        // folder was chosen above.
        File file = new File(directory, file_name + ".ser");

        FileInputStream fileInputStream = null;
        ObjectInputStream objectInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            objectInputStream = new StoredMapInputStream(fileInputStream);
            // Because of erasure the cast does not check the entries. If the file was written by
            // saveMap or writePositions, the map is still returned, and a ClassCastException
            // appears only when a caller reads a value as GeoQCandidateStay.
            return (Map<String, GeoQCandidateStay>) objectInputStream.readObject();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (final Exception e){
            e.printStackTrace();
        } finally {
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
                if (objectInputStream != null) {
                    objectInputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached after any caught failure, so a missing file, a rejected class and a corrupt
        // stream all look the same to the caller.
        return null;
    }


    @Override
    public String readData(String key) {
        // Returns null when the key is absent. If the stored value under the key is not a string,
        // getString throws instead.
        return sharedPreferences.getString(key, null);
    }

    /**
     * Reads the file written by saveMap for the same file_name, using the same folder choice and
     * class filter as readCandidates.
     */
    @Override
    public Map<String, Location> readMap(Context context, String file_name) {
        File directory;
        if (Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED)) {
            directory = new File(context.getExternalCacheDir() + "/userdata");
        } else {
            directory = new File(context.getCacheDir().getAbsolutePath() + "/userdata");
        }
        if (!directory.exists()) {
            directory.mkdirs();
        }
        File file = new File(directory, file_name + ".ser");

        FileInputStream fileInputStream = null;
        ObjectInputStream objectInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            objectInputStream = new StoredMapInputStream(fileInputStream);
            return (Map<String, Location>) objectInputStream.readObject();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (final Exception e){
            e.printStackTrace();
        } finally {
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
                if (objectInputStream != null) {
                    objectInputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Reads the file written by writePositions for the same file_name. It returns null on every
     * failure, the same as readCandidates.
     */
    @Override
    public Map<String, GeoQRelevantPlace> readPositions(Context context, String file_name) {
        File directory;
        if (Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED)) {
            directory = new File(context.getExternalCacheDir() + "/userdata");
        } else {
            directory = new File(context.getCacheDir().getAbsolutePath() + "/userdata");
        }
        if (!directory.exists()) {
            directory.mkdirs();
        }
        File file = new File(directory, file_name + ".ser");

        FileInputStream fileInputStream = null;
        ObjectInputStream objectInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            objectInputStream = new StoredMapInputStream(fileInputStream);
            return (Map<String, GeoQRelevantPlace>) objectInputStream.readObject();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (final Exception e){
            e.printStackTrace();
        } finally {
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
                if (objectInputStream != null) {
                    objectInputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public android.location.Location retrieveLocation(String key) {
        try {
            Gson gson = new Gson();
            Location l = null;
            if (sharedPreferences != null) {
                // A missing key yields the default empty string, which Gson decodes to null, so
                // the method then returns null without an exception.
                String json = sharedPreferences.getString(key, "");
                if (json != null) {
                    l = gson.fromJson(json, Location.class);
                    if (l != null) {
                        // The decoded app Location is turned back into an Android location.
                        // reverseLoc itself returns null if a stored coordinate string fails to
                        // parse.
                        return reverseLoc(l);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Mirrors retrieveLocation but returns the decoded NetworkData as it is, with no conversion
     * step.
     */
    @Override
    public NetworkData retrieveNetworkData(String key) {
        try {
            Gson gson = new Gson();
            NetworkData l = null;
            if (sharedPreferences != null) {
                String json = sharedPreferences.getString(key, "");
                if (json != null) {
                    l = gson.fromJson(json, NetworkData.class);
                    if (l != null) {
                        return l;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Decodes the JSON that saveUserProfile stored under the same key. It returns null for a
     * missing key, a null preferences field or JSON that Gson cannot map.
     */
    @Override
    public UserProfile retrieveUserProfile(String key) {
        try {
            Gson gson = new Gson();
            UserProfile l = null;
            if (sharedPreferences != null) {
                String json = sharedPreferences.getString(key, "");
                if (json != null) {
                    l = gson.fromJson(json, UserProfile.class);
                    if (l != null) {
                        return l;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void saveData(String key, String value) {
        try {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(key, value);
            // Uses apply, so the write reaches disk asynchronously, unlike the JSON savers below,
            // which call commit.
            editor.apply();
        } catch (Exception e) {

        }
    }

    @Override
    public void saveDataNetwork(NetworkData n, String key) {
        try {
            if (sharedPreferences != null) {
                SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
                Gson gson = new Gson();
                String json = gson.toJson(n);
                prefsEditor.putString(key, json);
                // commit writes synchronously and blocks the calling thread until the preferences
                // file is saved.
                prefsEditor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void saveLocation(android.location.Location l, String key) {
        try {
            if (sharedPreferences != null) {
                SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
                Gson gson = new Gson();
                // If l is null, parseLoc returns null, and Gson writes the text "null".
                // retrieveLocation later decodes that text back to null.
                Location location = parseLoc(l);
                String json = gson.toJson(location);
                prefsEditor.putString(key, json);
                prefsEditor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the map that readMap reads back. The caller must pass the same file_name to both.
     */
    @Override
    public void saveMap(Context context, String file_name, Map<String, Location> map) {

        File directory;
        if (Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED)) {
            directory = new File(context.getExternalCacheDir() + "/userdata");
        } else {
            directory = new File(context.getCacheDir().getAbsolutePath() + "/userdata");
        }

        if (!directory.exists()) {
            directory.mkdirs();
        }

        File file = new File(directory, file_name + ".ser");
        FileOutputStream fileOutputStream = null;
        ObjectOutputStream objectOutputStream = null;
        try {
            // FileOutputStream truncates an existing file, so each call replaces the whole stored
            // map rather than merging with it.
            fileOutputStream = new FileOutputStream(file);
            objectOutputStream = new ObjectOutputStream(fileOutputStream);
            // Writing needs only that the map and its values are Serializable. The
            // StoredMapInputStream list is not consulted here, so a map holding an unlisted class
            // is written but cannot be read back.
            objectOutputStream.writeObject(map);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (final Exception e){
            e.printStackTrace();
        } finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.flush();
                }
                fileOutputStream.close();
                if (objectOutputStream != null) {
                    objectOutputStream.flush();
                }
                if (objectOutputStream != null) {
                    objectOutputStream.close();
                }

            } catch (final Exception e) {

            }
        }

    }

    /**
     * Stores the profile as JSON under key, in the same way saveDataNetwork does. Profiles never
     * go to the file store.
     */
    @Override
    public void saveUserProfile(UserProfile n, String key) {
        try {
            if (sharedPreferences != null) {
                SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
                Gson gson = new Gson();
                String json = gson.toJson(n);
                prefsEditor.putString(key, json);
                prefsEditor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Pairs with readCandidates. It chooses the same cache folder and .ser name, so both calls
     * must use the same file_name.
     */
    @Override
    public void writeCandidates(Context context, String file_name, Map<String, GeoQCandidateStay> map) {

        File directory;
        if (Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED)) {
            directory = new File(context.getExternalCacheDir() + "/userdata");
        } else {
            directory = new File(context.getCacheDir().getAbsolutePath() + "/userdata");
        }

        if (!directory.exists()) {
            directory.mkdirs();
        }

        File file = new File(directory, file_name + ".ser");
        FileOutputStream fileOutputStream = null;
        ObjectOutputStream objectOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            objectOutputStream = new ObjectOutputStream(fileOutputStream);
            // Each GeoQCandidateStay and every object it holds must belong to a class listed in
            // StoredMapInputStream, or readCandidates will reject the file.
            objectOutputStream.writeObject(map);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (final Exception e){
            e.printStackTrace();
        } finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.flush();
                }
                fileOutputStream.close();
                if (objectOutputStream != null) {
                    objectOutputStream.flush();
                }
                if (objectOutputStream != null) {
                    objectOutputStream.close();
                }

            } catch (final Exception e) {

            }
        }

    }


    /**
     * Pairs with readPositions and overwrites any earlier positions file of the same name.
     */
    @Override
    public void writePositions(Context context, String file_name, Map<String, GeoQRelevantPlace> map) {
        File directory;
        if (Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED)) {
            directory = new File(context.getExternalCacheDir() + "/userdata");
        } else {
            directory = new File(context.getCacheDir().getAbsolutePath() + "/userdata");
        }

        if (!directory.exists()) {
            directory.mkdirs();
        }

        File file = new File(directory, file_name + ".ser");
        FileOutputStream fileOutputStream = null;
        ObjectOutputStream objectOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            objectOutputStream = new ObjectOutputStream(fileOutputStream);
            // The relevant places are serialized as one map object. Any class reachable from them
            // must appear in STORED_CLASSES for the file to be read back.
            objectOutputStream.writeObject(map);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (final Exception e){
            e.printStackTrace();
        } finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.flush();
                }
                fileOutputStream.close();
                if (objectOutputStream != null) {
                    objectOutputStream.flush();
                }
                if (objectOutputStream != null) {
                    objectOutputStream.close();
                }

            } catch (final Exception e) {

            }
        }
    }
}
