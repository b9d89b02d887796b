/*
 * Keeps the set of POIs with their ids and turns them into render data for a GL scene and a radar
 * view. Adding a POI or setting a new user location raises the refresh flag;
 * initiatePoiArrayListForRendering then, once a location exists, loads each icon texture, gets
 * bearing, distance and x/y offsets from native code, places every POI in 3D through its model
 * matrix and rebuilds the radar list. Three lists run in parallel by index (POIs, their ids and
 * radar points), so index i names the same POI in each. Most methods are synchronized on the
 * manager, and GLES20 calls act on the GL context current on the calling thread.
 */
package com.solnedex.arbrowser.general;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.TypedValue;

import java.util.ArrayList;

/**
 * This Class POIManager represents a part of the infra-structure of the
 * ARBROWSER application. <br>
 * The class is used internally by the library only.
 * 
 */
class POIManager{

	/**
	 * Radar radius in pixels, converted from dp; starts from 50 dp.
	 */
	private int radarRadius;
	private static final int DEFOULT_RADAR_RADIUS = 50;

	private ArrayList<POI> currentPoiList;
	/**
	 * Rebuilt in POI order on each full initiation, so index i is the radar point of
	 * currentPoiList index i; empty until the first location arrives.
	 */
	private ArrayList<RadarPOI> RadarPoiList;
	/**
	 * Ids in the same order as currentPoiList; removal finds an index here and uses it in the
	 * other lists too.
	 */
	private ArrayList<Integer> poi_IDs;

	// calculations parameters
	private Location myLocation = null;
	/**
	 * Nearest and farthest POI distances from the last placement, reused by the radar step that
	 * follows it.
	 */
	private double maxDistance = 0.0;
	private double minDistance = 0.0;
	private double avgDistanceinMETERS = 0.0;
	/**
	 * Largest absolute altitude difference in metres, set only in standard mode; stays 0 in
	 * degrees mode.
	 */
	private double maxAltitudeValue = 0.0;
	private Context mContext;

	/**
	 * setAltitudeMode accepts only these two values.
	 */
	public static int STANDARD_ALTITUDE_MODE = 100;
	public static int DERGEES_ALTITUDE_MODE = 101;
	private int altitudeMode = POIManager.STANDARD_ALTITUDE_MODE;

	private float poiScaleFactor = 1.0f;

	private boolean isToRefresh = false;
	private int poiNumInView = 0;
	private boolean isPoiInView;
	private boolean isRadarUpdated = false;
	private boolean isPoiListUpdated = false;

	/**
	 * When true, preparePoiForGLRender reloads textures even for POIs that already have one;
	 * cleared after the next full initiation.
	 */
	private boolean reInitiateFromPauseFlag = false;

	
	// native methods declarations
	private native double[] calcUserCoordsAndVarsInSpace(double inputUserLan,
			double inputUserLon, double inputPoiLan, double inputPoiLon,String package_name, String package_key, String md5_dig);

	/**
	 * Returns radar x and y at indices 0 and 1, from the distance range, the radar radius and the
	 * POI's own distance and offsets.
	 */
	private native float[] calcPoiRadarPosition(double inputMaxDistance,
			double inputMinDistance, double radarRadius,
			double poiDistanceFromUser, double X_value, double Y_value);

	// native library
	static {
		// Runs once when the class is first initialized; if the library cannot be loaded the class
		// fails to initialize and no manager can be built.
		System.loadLibrary("EADBrowser");
	}

	public POIManager(Context context) {
		mContext = context;
		// e.g. on a display with density 2.0, 50 dp becomes 100 px.
		radarRadius = (int) dpiToPixels(DEFOULT_RADAR_RADIUS);
		currentPoiList = new ArrayList<POI>();
		RadarPoiList = new ArrayList<RadarPOI>();
		poi_IDs = new ArrayList<Integer>();
	}

	// *******************************************************
	// private calculation methods
	// *******************************************************

	private synchronized void calculatePoiPresiceLocationIn3Dspace() {

		// The first POI seeds both extremes so the loop compares against a real distance; with an
		// empty list the previous values stay.
		if (!currentPoiList.isEmpty()) {
			maxDistance = currentPoiList.get(0).distanceFromUser;
			maxAltitudeValue = 0.0;
			minDistance = currentPoiList.get(0).distanceFromUser;
			// Needs a non-null location; the only caller checks it before calling.
			double userAltitude = myLocation.getAltitude(); // in meters
			int poiListSize = currentPoiList.size();

			for (int i = 0; i < poiListSize; i++) {
				// calculating maximum and minimum distances
				if (currentPoiList.get(i).distanceFromUser >= maxDistance) {
					maxDistance = currentPoiList.get(i).distanceFromUser;
				}
				if (currentPoiList.get(i).distanceFromUser < minDistance) {
					minDistance = currentPoiList.get(i).distanceFromUser;
				}

				// calculating maximum and minimum Altitudes
				if (altitudeMode == STANDARD_ALTITUDE_MODE) {
					// Caluculate difference in Altitudes in meters between each
					// POI and between user current Altitude
					currentPoiList.get(i).altitudeDifference = currentPoiList
							.get(i).getStandartAltitude() - userAltitude;
					// Tracks the largest magnitude, so a POI 30 m below the user counts the same
					// as one 30 m above.
					if (this.maxAltitudeValue < Math.abs(currentPoiList.get(i).altitudeDifference)) {
						this.maxAltitudeValue = Math.abs(currentPoiList.get(i).altitudeDifference);
					}
				}
			}

		}

		// Calculating Pois Scales for rendering POIs positions in the 3D space
		// and by how much degrees each POI should be tilted and by how much it
		// shold be moved in the Z axes in the scene
		avgDistanceinMETERS = ((maxDistance - minDistance)) * 1000;
		// The spread is multiplied by 1000 and mapped onto 15 scene units, e.g. min 0.2 and max
		// 1.2 give 1000, so the factor is 15 / 1000 = 0.015; equal distances leave the factor at
		// 0.
		double desireAvgDistance = 15;
		double distanceScaleFactor = 0.0;
		if (avgDistanceinMETERS != 0.0) {
			distanceScaleFactor = (desireAvgDistance / avgDistanceinMETERS);
		}
		double tiltScaleFactor = 0.0;
		// Desired Maximum tilt =90 degrees
		double desiredMaximumTiltSummedAltitudeDifferences = 90 / (maxAltitudeValue * 2);
		if (maxAltitudeValue != 0.0) {
			tiltScaleFactor = desiredMaximumTiltSummedAltitudeDifferences;
		}

		// Set Models Matrices of Pois
		int size = currentPoiList.size();
		for (int i = 0; i < size; i++) {

			// With the numbers above, a POI at 0.7 gets 0.015 * 500 = 7.5; the +7 below keeps even
			// the nearest POI 7 units out along its offset direction.
			double objectCurrentScale = distanceScaleFactor
					* ((this.currentPoiList.get(i).distanceFromUser - minDistance) * 1000);

			if (altitudeMode == STANDARD_ALTITUDE_MODE) {
				currentPoiList.get(i).tiltAngle = tiltScaleFactor * currentPoiList.get(i).altitudeDifference;
				// offsetZ is the sine of the tilt, e.g. 45 degrees gives about 0.707, then scaled
				// like x and y.
				currentPoiList.get(i).offsetZ = (float) Math.sin(Math.toRadians(currentPoiList.get(i).tiltAngle));
			}

			// android.opengl.Matrix post-multiplies, so vertices get the scale, then the tilt
			// about X, the negative bearing about Y, the 90 degree turn about X, and the
			// translation last.
			Matrix.setIdentityM(currentPoiList.get(i).modelMatrix, 0);
			Matrix.translateM(
					currentPoiList.get(i).modelMatrix,
					0,
					(float) (currentPoiList.get(i).offsetX * (objectCurrentScale + 7)),
					(float) (currentPoiList.get(i).offsetY * (objectCurrentScale + 7)),
					(float) (currentPoiList.get(i).offsetZ * (objectCurrentScale + 7)));
			Matrix.rotateM(currentPoiList.get(i).modelMatrix, 0, 90, 1.0f,
					0.0f, 0.0f);
			Matrix.rotateM(currentPoiList.get(i).modelMatrix, 0,
					(float) (-currentPoiList.get(i).bearing), 0.0f, 1.0f, 0.0f);
			Matrix.rotateM(currentPoiList.get(i).modelMatrix, 0,
					(float) ((currentPoiList.get(i).tiltAngle)), 1.0f, 0.0f,
					0.0f);

			// A factor of exactly 1.0 skips the extra scale step.
			if (poiScaleFactor != 1.0f) {
				Matrix.scaleM(currentPoiList.get(i).modelMatrix, 0,
						poiScaleFactor, poiScaleFactor, poiScaleFactor);
			}

		}
	}

	// dpi to pixels calculator
	private float dpiToPixels(float dpi) {
		Resources r = mContext.getResources();
		float px = Math.round(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dpi, r.getDisplayMetrics()));
		return px;
	}

	/**
	 * Returns the smallest non-negative id not in poi_IDs and records it. Example: ids [0, 2, 1]
	 * bump the candidate 0 to 1, then 2, then 3, restarting the scan each time; 3 matches nothing
	 * and is returned.
	 */
	private synchronized int generateNewId() {
		int newIdToTry = 0;
		boolean isIdTaken = true;
		while (isIdTaken) {
			for (int i = 0; i < poi_IDs.size(); i++) {
				if (newIdToTry == poi_IDs.get(i)) {
					newIdToTry++;
					// restart the scan from the first id
					i = -1;
				}
			}
			// Because the inner scan restarts after every bump, reaching here means the candidate
			// matches no id, so one pass of the while is enough.
			isIdTaken = false;
		}
		poi_IDs.add(newIdToTry);
		return newIdToTry;
	}

	/**
	 * Appends one radar point per POI and relies on the caller having cleared the radar list
	 * first, so indices line up with currentPoiList.
	 */
	private synchronized void prepareRadarPoisToDraw() {
		// Radar
		int size = currentPoiList.size();
		for (int i = 0; i < size; i++) {

			// locate Each POI on the radar map...
			RadarPOI rPoi = new RadarPOI();
			// Uses the min and max distances from the placement that just ran.
			float[] tmpRadarPoiLoc = calcPoiRadarPosition(maxDistance,
					minDistance, radarRadius,
					this.currentPoiList.get(i).distanceFromUser,
					this.currentPoiList.get(i).offsetX,
					this.currentPoiList.get(i).offsetY);
			rPoi.X_value = tmpRadarPoiLoc[0];
			rPoi.Y_value = tmpRadarPoiLoc[1];
			rPoi.bearingInDegrees = (float) this.currentPoiList.get(i).bearing;
			this.RadarPoiList.add(rPoi);
		}
		// Radar map is updated
		setRadarUpdated(true);
	}

	// ---------------------------------------------
	// public Methods
	// ---------------------------------------------

	protected synchronized boolean isPoiListEmpty() {
		return currentPoiList.isEmpty();
	}

	/**
	 * Always succeeds and returns the generated id, which the caller needs later for lookup or
	 * removal.
	 */
	public synchronized int addSinglePOI(POI newPOI) {
		// Generating New ID for this new POI.
		int poiId = generateNewId();
		newPOI.setPoiId(poiId);
		currentPoiList.add(newPOI);
		setToRefresh(true);
		return poiId;
	}

	/**
	 * Returns false when the id is already taken; then the POI is neither added nor given an id.
	 */
	public synchronized boolean addSinglePOIwithCustomID(POI newPOI, int newUnusedId) {
		boolean isIdAvailable = true;
		int i = 0;
		while (i < poi_IDs.size() && isIdAvailable) {
			if (poi_IDs.get(i) == newUnusedId) {
				isIdAvailable = false;
			}
			i++;
		}
		if (isIdAvailable) {
			poi_IDs.add(newUnusedId);
			newPOI.setPoiId(newUnusedId);
			currentPoiList.add(newPOI);
			setToRefresh(true);
		}
		return isIdAvailable;
	}

	/**
	 * Frees each POI's GL texture, then empties all three lists, so the next generated id starts
	 * again at 0.
	 */
	public synchronized void clearPoisFromRendering() {
		if (!currentPoiList.isEmpty()) {
			int size = currentPoiList.size();
			for (int i = 0; i < size; i++) {
				textureIds[0] = currentPoiList.get(i).textureId;
				GLES20.glDeleteTextures(1, textureIds, 0);
			}
		}
		currentPoiList.clear();
		RadarPoiList.clear();
		poi_IDs.clear();
	}

	public synchronized Location getMyCurrentLocation() {
		return myLocation;
	}

	/**
	 * Returns null when no POI has the id.
	 */
	public synchronized POI getPoiById(int poiID) {
		int found_Poi_Index = getPoiIndexById(poiID);
		POI returnPoi = null;
		if (found_Poi_Index != -1) {
			returnPoi = currentPoiList.get(found_Poi_Index);
		}
		return returnPoi;
	}

	public synchronized POI getPoiByIndex(int indexToGet) {
		POI returnPoi = null;
		// Indices outside the list return null instead of throwing.
		if (indexToGet >= 0 &&indexToGet < currentPoiList.size()) {
			if (!currentPoiList.isEmpty()) {
				returnPoi = currentPoiList.get(indexToGet);
			}
		}
		return returnPoi;
	}

	public synchronized int getPoiIndexById(int poiID) {
		if (!currentPoiList.isEmpty()) {
			for (int i = 0; i < currentPoiList.size(); i++) {
				if (currentPoiList.get(i).poiId == poiID) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Returns the list itself; adding or removing through it bypasses poi_IDs and breaks the index
	 * alignment the manager depends on.
	 */
	public synchronized ArrayList<POI> getPoiList() {
		return currentPoiList;
	}

	public synchronized int getPoiListSize() {
		return currentPoiList.size();
	}

	public synchronized int getPoiNumInView() {
		return this.poiNumInView;
	}

	public synchronized ArrayList<POI> getPoisToGLRender() {
		return currentPoiList;
	}

	public synchronized ArrayList<RadarPOI> getRadarPoisToDraw() {
		return RadarPoiList;
	}

	// ********* initiator methode for POIs for rendering and calculations
	public synchronized void initiatePoiArrayListForRendering() {
		// Without a location nothing is done and the refresh flag stays set.
		if (myLocation != null) {
			// Initiate Rendering Array list for the POIs
			RadarPoiList.clear();
			int size = currentPoiList.size();
			// Textures and native coordinates are prepared for every POI first because the
			// placement step reads their distance, offsets and bearing.
			for (int t = 0; t < size; t++) {
				this.preparePoiForGLRender(t);
			}
			// Cleared only after the loop so every POI was reloaded once while the flag was set.
			reInitiateFromPauseFlag = false;
			calculatePoiPresiceLocationIn3Dspace();
			prepareRadarPoisToDraw();
			setToRefresh(false);
			setPoiListUpdated(true);
		}
	}

	public synchronized boolean isPoiInView() {
		return isPoiInView;
	}

	public synchronized boolean isPoisListUpdated() {
		return isPoiListUpdated;
	}

	public synchronized boolean isRadarUpdated() {
		return isRadarUpdated;
	}

	public synchronized boolean isToRefresh() {
		return isToRefresh;
	}

	/**
	 * One-element scratch array passed to glDeleteTextures by clear and remove.
	 */
	int[] textureIds = new int[1];

	/**
	 * Icon source order: a resource id wins and is decoded again on each load, then an existing
	 * bitmap, then the URL.
	 */
	public synchronized void preparePoiForGLRender(int poiIndex) {
		// Texture loading for the Poi Graphic
		POI currentPOi = currentPoiList.get(poiIndex);
		if (currentPOi != null) {
			if (currentPOi.textureId == -1 || reInitiateFromPauseFlag) {
				if (currentPOi.getIconRes() != 0) {
					currentPOi.setIconBitmap(BitmapFactory
							.decodeResource(mContext.getResources(),
									currentPOi.getIconRes()));
					currentPOi.textureId = TextureHelper
							.loadTextureFromBitmap(mContext,
									currentPOi.getIconBitmap());
				} else {
					if (currentPOi.getIconBitmap() == null) {
						// On success the bitmap is stored, so later reloads take the bitmap
						// branch; on a null result textureId stays -1 and the URL is tried again
						// on the next initiation.
						if (currentPOi.getIconUrl() != null) {
							Bitmap poiBm = UrlBitmapLoader
									.loadBitmapFromUrl(currentPOi.getIconUrl());
							if (poiBm != null) {
								currentPOi.textureId = TextureHelper
										.loadTextureFromBitmap(mContext,
												poiBm);
								currentPoiList.get(poiIndex).setIconBitmap(
										poiBm);
							}

						}
					} else {
						currentPOi.textureId = TextureHelper
								.loadTextureFromBitmap(mContext,
										currentPOi.getIconBitmap());
					}
				}
			}
			// load poi label logo
			if (currentPOi.getPoiLabelProperty() != null) {
				// The label logo is decoded from its resource only while no logo bitmap is set.
				if (currentPOi.getPoiLabelProperty().getLabelLogoResource() != 0) {
					if (currentPOi.getPoiLabelProperty().getLabellogoBitmap() == null) {
						currentPOi
								.getPoiLabelProperty()
								.setLabellogoBitmap(
										BitmapFactory
												.decodeResource(
														mContext.getResources(),
														currentPOi
																.getPoiLabelProperty()
																.getLabelLogoResource()));
					}
				}
			}

			// The package name, the key string and an MD5 hex digest built from the package name
			// around the result of everyOtherChar are passed to native code with the coordinates.
			String packageName = mContext.getPackageName();
			String key = ARbrowserView.encodedKeyString;
			String key_tmp1 = ARbrowserView.everyOtherChar(ARbrowserView.encodedKeyString);
			String key_tmp2 = packageName + key_tmp1 + packageName;
			String md5_dig = ARbrowserView.md5Hex(key_tmp2);

			// Result layout as read below: [0] bearing, [1] distance, [2] x offset, [3] y offset;
			// needs a non-null location.
			double[] Coords = calcUserCoordsAndVarsInSpace(myLocation.getLatitude(), myLocation.getLongitude(), currentPOi.getLatitude(), currentPOi.getLongitude(), packageName,key,md5_dig);

			// Brings bearings into 0 to 360, e.g. -30 becomes 330 and 30 stays 30.
			currentPOi.bearing = (Coords[0] + 360) % 360;
			currentPOi.distanceFromUser = Coords[1];
			currentPOi.offsetX = (float) Coords[2];
			currentPOi.offsetY = (float) Coords[3];
			// Degrees mode clamps to plus or minus 45, e.g. 60 becomes 45 with offsetZ about
			// 0.707; a value of 0 leaves tilt and offsetZ as they were.
			if (altitudeMode == POIManager.DERGEES_ALTITUDE_MODE) {
				float degreesAltitude = (float) currentPOi
						.getDegreesAltitude();
				if (degreesAltitude != 0.0f) {
					if (degreesAltitude > 45) {
						degreesAltitude = 45;
					} else if (degreesAltitude < -45) {
						degreesAltitude = -45;
					}
					currentPOi.tiltAngle = degreesAltitude;
					currentPOi.offsetZ = (float) Math.sin(Math
							.toRadians(currentPOi.tiltAngle));
				}
			}

		}
	}

	/**
	 * Finds the index in poi_IDs and removes that same index from the POI and id lists, and from the
	 * radar list when it holds that index: the radar list is empty before the first location, and
	 * shorter when POIs were added after the last placement. This relies on the lists staying aligned.
	 */
	public synchronized boolean removePoiByID(int poiToRemoveId) {
		boolean isPoiFound = false;
		int foundIndex = 0;
		if (!poi_IDs.isEmpty()) {
			for (int i = 0; i < poi_IDs.size(); i++) {
				if (poi_IDs.get(i) == poiToRemoveId) {
					isPoiFound = true;
					foundIndex = i;
					break;
				}
			}
		}

		if (isPoiFound) {
			// The texture is freed before the entry is removed because its id is read from that
			// entry.
			textureIds[0] = currentPoiList.get(foundIndex).textureId;
			GLES20.glDeleteTextures(1, textureIds, 0);
			currentPoiList.remove(foundIndex);
			if (foundIndex < RadarPoiList.size()) {
				RadarPoiList.remove(foundIndex);
			}
			poi_IDs.remove(foundIndex);
			// Raises both update flags so the next draw picks up the shorter lists.
			setRadarUpdated(true);
			setPoiListUpdated(true);
			return true;
		}
		return false;
	}

	// *******************************************************
	// public Setters
	// *******************************************************

	public synchronized void setAltitudeMode(int mode) {
		// Any other value is ignored and the current mode stays.
		if (mode == STANDARD_ALTITUDE_MODE || mode == DERGEES_ALTITUDE_MODE) {
			altitudeMode = mode;
		}
	}

	public synchronized void setInitTexturesAgain(boolean doItAgain) {
		reInitiateFromPauseFlag = doItAgain;
	}

	// The method sets the new User Location ..
	public synchronized void setMyLocation(Location newLocation) {
		myLocation = newLocation;// location has been updated
		setToRefresh(true);
	}

	public synchronized void setPoiInView(boolean isPoiInview) {
		this.isPoiInView = isPoiInview;
	}

	public synchronized void setPoiListUpdated(boolean isUpdated) {
		isPoiListUpdated = isUpdated;
	}

	public synchronized void setPoiNumInView(int poiNumInView) {
		this.poiNumInView = poiNumInView;
	}

	/**
	 * Takes effect at the next placement; 1.0 means no extra scaling.
	 */
	public void setPoiScaleFactor(float poiScaleFactor) {
		this.poiScaleFactor = poiScaleFactor;
	}

	public synchronized void setRadarUpdated(boolean isUpdated) {
		isRadarUpdated = isUpdated;
	}

	/**
	 * Returns the value just stored.
	 */
	public synchronized boolean setToRefresh(boolean shouldRefresh) {
		isToRefresh = shouldRefresh;
		return isToRefresh;
	}

	public synchronized void setcurentRadarRadius(int newRadarRadius) {
		// Takes dp and stores pixels, e.g. 40 dp at density 1.5 becomes 60 px.
		radarRadius = (int) dpiToPixels(newRadarRadius);
	}

}
