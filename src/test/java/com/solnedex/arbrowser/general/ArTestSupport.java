package com.solnedex.arbrowser.general;

import android.app.Activity;
import android.graphics.Bitmap;
import android.location.Location;

import org.robolectric.Robolectric;

/**
 * The host activity, an AR view refused by the licence check (which still sets the key digest
 * the native code is given), and a POI manager holding POIs around a known location. The native
 * library loads in one sandbox only, so every test of this package runs in NATIVE graphics mode.
 */
abstract class ArTestSupport {

    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final ARbrowserView view = new ARbrowserView(activity, ARbrowserView.UI_ORIENTATION_PORTRAIT, "no-licence",
            ARbrowserView.SCREEN_ORIENTATION_PORTRAIT, false, false);

    static POI poi(double latitude, double longitude) {
        POI poi = new POI();
        poi.setLatitude(latitude);
        poi.setLongitude(longitude);
        poi.setIconBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        return poi;
    }

    /** A manager whose user stands at 0,0, with drawn POIs 111 km north and 222 km east. */
    POIManager manager() {
        POIManager manager = new POIManager(activity);
        manager.addSinglePOI(poi(1, 0));
        manager.addSinglePOI(poi(0, 2));
        return locateUser(manager);
    }

    /** The user's location comes: 0,0. */
    static POIManager locateUser(POIManager manager) {
        Location here = new Location("gps");
        here.setLatitude(0);
        here.setLongitude(0);
        manager.setMyLocation(here);
        manager.initiatePoiArrayListForRendering();
        return manager;
    }
}
