/*
 * Holds one point of interest: a geographic position and altitude set by the caller, an icon given
 * as a drawable resource id, a bitmap or a URL, an optional label and a list of click actions. The
 * protected fields are filled in by the manager in the same package when it places the POI:
 * texture id, distance, bearing, tilt, x/y/z offsets and a 4x4 model matrix. Two direct float
 * buffers hold per-vertex RGBA colours for the selected and unselected look, and the alpha setters
 * rebuild them.
 */
package com.solnedex.arbrowser.general;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

/**
 * POI class represents Point of Interest in the real world.
 * 
 */
public class POI {

	public static final float POI_SIZE_MEDIUM = 1.0f;
	public static final float POI_SIZE_SMALL = 0.5f;
	public static final float POI_SIZE_LARGE = 1.5f;

	// location properties
	private double latitude = 0.0;
	private double longitude = 0.0;
	private double standartAltitude = 0.0;
	private double degreesAltitude = 0.0;

	// poi graphic apearance properties
	private int iconRes = 0;
	private Bitmap iconBitmap = null;
	private String iconUrl = null;

	// poi special label properties
	private POIlabel poiLabel = null;

	// actions on click properties
	private ArrayList<POIaction> poiActionsList;

	// internal properties set by the program
	protected int poiId;

	/**
	 * -1 means no GL texture has been loaded yet; the manager loads the icon texture when it sees
	 * -1 (or when told to reload all textures).
	 */
	protected int textureId = -1;
	protected double distanceFromUser = 0.0;
	protected double bearing = 0.0;
	protected double tiltAngle = 0.0;
	protected double altitudeDifference = 0.0;
	protected float offsetX = 0.0f;
	protected float offsetY = 0.0f;
	protected float offsetZ = 0.0f;
	/**
	 * Column-major 4x4 matrix for android.opengl.Matrix; allocated once in the constructor and
	 * rewritten in place each time the manager places the POI.
	 */
	protected float[] modelMatrix;

	private final int mBytesPerFloat = 4;

	/**
	 * Each buffer holds six vertices of RGBA, 24 floats or 96 bytes, in native byte order as
	 * direct memory so OpenGL can read it.
	 */
	protected FloatBuffer selectedColorBuffer;
	protected FloatBuffer notSelectedColorBuffer;

	/**
	 * Constructor, must be created by the user in order for the ARbrowser to
	 * have an interaction with a single POI in the real world.
	 */
	public POI() {
		poiActionsList = new ArrayList<POIaction>();
		modelMatrix = new float[16];

		// RGBA color data: fully opaque when selected, 0.6 alpha otherwise
		final float[] COLOR_DATA = { 1f, 1f, 1f, 1f,
				1f, 1f, 1f, 1f,
				1f, 1f, 1f, 1f,
				1f, 1f, 1f, 1f,
				1f, 1f, 1f, 1f,
				1f, 1f, 1f, 1f,
		};

		final float[] COLOR_DATA_NOTSELECTED = { 1f, 1f, 1f, 0.6f,
				1f, 1f, 1f, 0.6f,
				1f, 1f, 1f, 0.6f,
				1f, 1f, 1f, 0.6f,
				1f, 1f, 1f, 0.6f,
				1f, 1f, 1f, 0.6f,
		};

		// Size is float count times 4 bytes, e.g. 24 * 4 = 96 bytes.
		selectedColorBuffer = ByteBuffer
				.allocateDirect(COLOR_DATA.length * mBytesPerFloat)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		// put leaves the position at the end of the data; resetting it to 0 lets a reader start
		// from the first colour.
		selectedColorBuffer.put(COLOR_DATA).position(0);
		notSelectedColorBuffer = ByteBuffer
				.allocateDirect(COLOR_DATA_NOTSELECTED.length * mBytesPerFloat)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		notSelectedColorBuffer.put(COLOR_DATA_NOTSELECTED).position(0);
	}

	// getters and Setters

	public double getBearing() {
		return bearing;
	}

	public double getDegreesAltitude() {
		return degreesAltitude;
	}

	public double getDistanceFromUser() {
		return distanceFromUser;
	}

	public Bitmap getIconBitmap() {
		return iconBitmap;
	}

	public int getIconRes() {
		return iconRes;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/**
	 * Returns the list itself, so adding through it has the same effect as addPoiActionToList.
	 */
	public ArrayList<POIaction> getPoiActionList() {
		return poiActionsList;
	}

	public POIlabel getPoiLabelProperty() {
		return poiLabel;
	}

	public int getPoi_ID() {
		return poiId;
	}

	public double getStandartAltitude() {
		return standartAltitude;
	}

	/**
	 * Protected so that only code in this package assigns ids; the manager is what keeps them
	 * unique.
	 */
	protected void setPoiId(int poiGeneratedId) {
		this.poiId = poiGeneratedId;
	}

	public void addPoiActionToList(POIaction poiAction) {
		this.poiActionsList.add(poiAction);
	}

	public void setDegreesAltitude(double degreesAltitude) {
		this.degreesAltitude = degreesAltitude;
	}

	public void setIconBitmap(Bitmap iconBitmap) {
		this.iconBitmap = iconBitmap;
	}

	public void setIconFromUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setIconRes(int drawableResID) {
		this.iconRes = drawableResID;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/**
	 * Clamps to the range 0 to 1 first, e.g. 1.3 becomes 1.0 and -0.2 becomes 0.0, then builds a
	 * new buffer with that alpha on all six vertices; the old buffer object is replaced, not
	 * written into.
	 */
	public void setNotSelectedPoiAlpha(float alpha) {
		float transparantAtDownOption = alpha;
		if (transparantAtDownOption < 0.0f) {
			transparantAtDownOption = 0.0f;
		}
		if (transparantAtDownOption > 1.0f) {
			transparantAtDownOption = 1.0f;
		}
		float[] COLOR_DATA_NOTSELECTED = { 1f, 1f, 1f,
				transparantAtDownOption,
				1f, 1f, 1f,
				transparantAtDownOption,
				1f, 1f, 1f,
				transparantAtDownOption,
				1f, 1f, 1f,
				transparantAtDownOption,
				1f, 1f, 1f,
				transparantAtDownOption,
				1f, 1f, 1f,
				transparantAtDownOption,
		};

		notSelectedColorBuffer = ByteBuffer
				.allocateDirect(COLOR_DATA_NOTSELECTED.length * mBytesPerFloat)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		notSelectedColorBuffer.put(COLOR_DATA_NOTSELECTED).position(0);
	}

	public void setPoiLabelProperty(POIlabel poiLabel) {
		this.poiLabel = poiLabel;
	}

	/**
	 * Same clamping and rebuild as setNotSelectedPoiAlpha, applied to the selected colour buffer
	 * instead.
	 */
	public void setSelectedPoiAlpha(float alpha) {
		float transparantAtDownOption = alpha;
		if (transparantAtDownOption < 0.0f) {
			transparantAtDownOption = 0.0f;
		}
		if (transparantAtDownOption > 1.0f) {
			transparantAtDownOption = 1.0f;
		}
		float[] COLOR_DATA = { 1f, 1f,
				1f, transparantAtDownOption,
				1f, 1f, 1f,
				transparantAtDownOption,
				1f, 1f, 1f,
				transparantAtDownOption,
				1f, 1f, 1f,
				transparantAtDownOption,
				1f, 1f, 1f,
				transparantAtDownOption,
				1f, 1f, 1f,
				transparantAtDownOption,
		};

		selectedColorBuffer = ByteBuffer
				.allocateDirect(COLOR_DATA.length * mBytesPerFloat)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		selectedColorBuffer.put(COLOR_DATA).position(0);
	}

	// setters
	public void setStandartAltitude(double standartAltitude) {
		this.standartAltitude = standartAltitude;
	}

}
