/*
 * libEADBrowser: the AR library's native part, written for this project from its Java callers
 * (POIManager, through JNI): distances, bearings and radar positions. It does not check the package
 * name, key and digest that POIManager hands it; the licence is checked by ARbrowserView before any
 * of this runs, and that check refuses every key here.
 */
#include <jni.h>
#include <math.h>

#define EARTH_RADIUS_KM 6371.0

static double radians(double degrees) { return degrees * M_PI / 180.0; }

/*
 * From the user's position to the POI's: {bearing in degrees (-180 to 180, clockwise from north),
 * great-circle distance in km, east and north parts of the unit vector towards the POI}.
 */
JNIEXPORT jdoubleArray JNICALL Java_com_solnedex_arbrowser_general_POIManager_calcUserCoordsAndVarsInSpace(
        JNIEnv *env, jobject self, jdouble userLat, jdouble userLon, jdouble poiLat, jdouble poiLon,
        jstring packageName, jstring packageKey, jstring md5Digest) {
    double lat1 = radians(userLat), lat2 = radians(poiLat), dLon = radians(poiLon - userLon);
    double bearing = atan2(sin(dLon) * cos(lat2), cos(lat1) * sin(lat2) - sin(lat1) * cos(lat2) * cos(dLon));
    double a = pow(sin((lat2 - lat1) / 2), 2) + cos(lat1) * cos(lat2) * pow(sin(dLon / 2), 2);
    jdouble result[4];
    result[0] = bearing * 180.0 / M_PI;
    result[1] = EARTH_RADIUS_KM * 2 * atan2(sqrt(a), sqrt(1 - a));
    result[2] = sin(bearing);
    result[3] = cos(bearing);
    jdoubleArray array = (*env)->NewDoubleArray(env, 4);
    (*env)->SetDoubleArrayRegion(env, array, 0, 4, result);
    return array;
}

/*
 * The POI's dot on the radar, in pixels from its centre: along its unit offset, at a radius that
 * grows from a fifth of the radar (the nearest POI) to all of it (the farthest).
 */
JNIEXPORT jfloatArray JNICALL Java_com_solnedex_arbrowser_general_POIManager_calcPoiRadarPosition(
        JNIEnv *env, jobject self, jdouble maxDistance, jdouble minDistance, jdouble radarRadius,
        jdouble poiDistance, jdouble offsetX, jdouble offsetY) {
    double share = maxDistance > minDistance ? (poiDistance - minDistance) / (maxDistance - minDistance) : 1.0;
    double radius = radarRadius * (0.2 + 0.8 * share);
    jfloat result[2];
    result[0] = (jfloat) (offsetX * radius);
    result[1] = (jfloat) (offsetY * radius);
    jfloatArray array = (*env)->NewFloatArray(env, 2);
    (*env)->SetFloatArrayRegion(env, array, 0, 2, result);
    return array;
}
