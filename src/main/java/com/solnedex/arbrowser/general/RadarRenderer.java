/*
 * Draws a translucent circular radar overlay on a SurfaceView. The overlay has a background disc,
 * two rings, a center mark, a "N" triangle turned by the device heading, and one dot per point of
 * interest, one of which can be highlighted. onDraw copies points from POIManager when that
 * manager flags an update, and reads heading and accelerometer values from SensorDataManager. It
 * then chooses one of three corner layouts and posts a Handler message whenever the dynamically
 * detected layout changes. The surface callbacks record the surface size and start or stop a
 * SurfaceDrawerThread built from this view's holder. The style setters are synchronized on this
 * view.
 */
package com.solnedex.arbrowser.general;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;

class RadarRenderer extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * One Paint is shared by the background, both rings and the center mark, so each shape sets
	 * its own style, color and alpha before drawing.
	 */
	private Paint radarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint trianglePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint NcharPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint poiPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint poiColoredPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int triangleColor = DEFOULT_TRIANGLE_COLLOR;
	private int radarBGcolor = DEFOULT_RADAR_BG_COLLOR;
	private int radarLinescolor = DEFOULT_RADAR_LINES_COLLOR;
	private int radarBGalpha = DEFOULT_RADAR_BG_ALPHA;
	private int radarLinesAlpha = DEFOULT_RADAR_LINES_ALPHA;
	private int radarPoiColor = DEFOULT_POI_COLLOR;
	private int radarPoiSelectedColor = DEFOULT_SELECTED_POI_COLLOR;
	private int radarXOffset = DEFOULT_RADAR_OFFSET;
	private int radarYOffset = DEFOULT_RADAR_OFFSET;

	/**
	 * Local copy of the radar points, refilled only when poiManager reports an update. The index
	 * of each entry is what gets compared against poiNumInView.
	 */
	private ArrayList<RadarPOI> RadarPoiList = new ArrayList<RadarPOI>();
	private SurfaceHolder holder;
	private SurfaceDrawerThread drawerThread;

	private Path path;
	private Matrix rotate;
	private Context mContext;
	/**
	 * Derived from radarRadius by initRadarVars. The center sits 15 px further in than the radius,
	 * which leaves a margin for the north triangle.
	 */
	private float radarCenter;
	private float smallRingRadius;
	private float BiggRingRadius;
	private int radarRadius;
	private float radarPoiSize;
	private float YaxisRotation;

	/**
	 * Surface size is filled in by surfaceCreated. The landscape layouts place the radar against
	 * the right or bottom edge using these values.
	 */
	private int myWindowHeight;
	private int myWindowWidth;
	private int poiNumInView = 0;
	private boolean isInView = false;

	private SensorDataManager sensorManager;
	private POIManager poiManager;

	private float mHorizontalAccelerometer;
	private static final int DEFOULT_RADAR_RADIUS = 50;
	private static final float DEFOULT_POI_SIZE = 3;
	private static final int DEFOULT_RADAR_BG_COLLOR = Color
			.parseColor("#319ce7");
	private static final int DEFOULT_RADAR_LINES_COLLOR = Color
			.parseColor("#1671b1");
	private static final int DEFOULT_SELECTED_POI_COLLOR = Color
			.parseColor("#ed0707");
	private static final int DEFOULT_TRIANGLE_COLLOR = Color
			.parseColor("#adb3b5");
	private static final int DEFOULT_RADAR_BG_ALPHA = 120;
	private static final int DEFOULT_RADAR_LINES_ALPHA = 155;
	private static final int DEFOULT_POI_COLLOR = Color.WHITE;
	private static final int DEFOULT_RADAR_OFFSET = 0;

	private boolean isTablet;
	/**
	 * Both start at 0 (portrait), so a change message is sent only once a reading selects a
	 * different layout.
	 */
	private int newOriantation = 0;
	private int oriantationMode;
	private Handler orientationChangesHandler;
	/**
	 * A value of 3 means the layout follows the accelerometer. Values 0 to 2 fix the layout and
	 * match the ORIENTATION_ constants numerically.
	 */
	private int popupOrientationMode = POPUP_ORIENTATION_ALL;
	private static final int ORIENTATION_PORTRAIT = 0;
	private static final int ORIENTATION_LANDSCAPE_LEFT = 1;
	private static final int ORIENTATION_LANDSCAPE_RIGHT = 2;
	private static int POPUP_ORIENTATION_ALL = 3;
	private static int POPUP_ORIENTATION_PORTRAIT = 0;
	private static int POPUP_ORIENTATION_LANDSCAPE_LEFT = 1;
	private static int POPUP_ORIENTATION_LANDSCAPE_RIGHT = 2;
	/**
	 * Phone filter state: filter_counter counts frames and orientation_land_filter_counter sums
	 * landscape votes. Both reset each time FILTRATION_TRESHOLD frames have been seen.
	 */
	private int filter_counter = 0;
	private int orientation_land_filter_counter = 0;
	private final static int FILTRATION_TRESHOLD = 7;

	public RadarRenderer(Context context, SensorDataManager sensorManager,
			POIManager poiManager, Handler orientationChangesHandler,
			int popupOrientation, boolean isTablet) {
		super(context);
		mContext = context;
		// Radius and dot size are given in dp and stored in pixels.
		radarRadius = (int) dpiToPixels(DEFOULT_RADAR_RADIUS);
		radarPoiSize = dpiToPixels(DEFOULT_POI_SIZE);
		myWindowWidth = this.getMeasuredWidth();

		this.sensorManager = sensorManager;
		this.poiManager = poiManager;
		this.isTablet = isTablet;
		this.popupOrientationMode = popupOrientation;
		this.orientationChangesHandler = orientationChangesHandler;
		// Ring radii must exist before the first draw, so they are derived here from the converted
		// radius.
		initRadarVars(radarRadius);

		holder = getHolder();
		// A translucent format plus media-overlay Z order lets this surface composite above
		// another SurfaceView in the window while its cleared pixels stay see-through.
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
		getHolder().addCallback(this);
		setZOrderMediaOverlay(true);

		// surfaceCreated builds a fresh thread each time the surface appears, because a Java
		// Thread can be started only once.
		drawerThread = new SurfaceDrawerThread(holder, this);
	}

	/**
	 * Converts dp to px with the display density and rounds to whole pixels. For example, 50 dp at
	 * density 1.5 gives 75.0.
	 */
	private synchronized float dpiToPixels(float dpiValue) {
		return Math.round(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dpiValue, mContext
						.getResources().getDisplayMetrics()));
	}

	/**
	 * The ring radii scale from radarCenter, not from the radius itself. For example, a radius of
	 * 100 px gives center 115, small ring 43.7 and big ring 74.75.
	 */
	private void initRadarVars(int radarRadius) {
		// init radar vars
		radarCenter = (float) radarRadius + 15;
		smallRingRadius = radarCenter * 38 / 100;
		BiggRingRadius = radarCenter * 65 / 100;

	}

	/**
	 * Takes dp, like the constructor default.
	 */
	protected synchronized void setRadarPoiSize(int poiSize) {
		radarPoiSize = dpiToPixels(poiSize);
	}

	/**
	 * Offsets are raw pixels, not converted from dp. Each layout adds or subtracts them so the
	 * radar moves away from its own corner.
	 */
	protected synchronized void setRadarOffset(int radarXOffset,
			int radarYOffset) {
		this.radarXOffset = radarXOffset;
		this.radarYOffset = radarYOffset;
	}

	/**
	 * Color.parseColor throws IllegalArgumentException for a string it cannot parse, and this
	 * setter does not catch it.
	 */
	protected synchronized void setRadarPoiColor(String radarPoiColor) {
		this.radarPoiColor = Color.parseColor(radarPoiColor);
	}

	/**
	 * Applied through Paint.setAlpha, so 0 is invisible and 255 is opaque.
	 */
	protected synchronized void setRadarBGalpha(int radarBGalpha) {
		this.radarBGalpha = radarBGalpha;
	}

	protected synchronized void setRadarPoiSelectedColor(
			String radarPoiSelectedColor) {
		this.radarPoiSelectedColor = Color.parseColor(radarPoiSelectedColor);
	}

	protected synchronized void setRadarLinesAlpha(int radarLinesAlpha) {
		this.radarLinesAlpha = radarLinesAlpha;
	}

	protected synchronized void setRadarBGcolor(String bg_color) {
		this.radarBGcolor = Color.parseColor(bg_color);
	}

	/**
	 * The derived ring radii and the stored radius both come from the same converted value, so
	 * they stay consistent with each other.
	 */
	protected synchronized void setRadarRadius(int radarRadius) {
		initRadarVars((int) dpiToPixels(radarRadius));
		this.radarRadius = (int) dpiToPixels(radarRadius);
	}

	protected synchronized void setRadarLinescolor(String radarLinesColor) {
		this.radarLinescolor = Color.parseColor(radarLinesColor);
	}

	@Override
	public void onDraw(Canvas canvas) {

		// The flag is cleared after copying, so later frames reuse RadarPoiList until the manager
		// marks new data.
		if (poiManager.isRadarUpdated()) {
			RadarPoiList.clear();
			RadarPoiList.addAll(poiManager.getRadarPoisToDraw());
			poiManager.setRadarUpdated(false);
		}

		// CLEAR mode wipes the previous frame to fully transparent pixels, not just painting over
		// it, so old rings and dots do not linger.
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		poiNumInView = poiManager.getPoiNumInView();
		isInView = poiManager.isPoiInView();

		// setting orientation mode by sensors or choose constant
		if (popupOrientationMode == POPUP_ORIENTATION_ALL) {// dynamic orientation
			// Axis 0 of the accelerometer decides between portrait and the two landscape layouts.
			mHorizontalAccelerometer = sensorManager
					.getAccelerometerValueAroundChoosenAxis(0);
			DebugLogger.log("HORIZONTAL SENSOR : " + mHorizontalAccelerometer);
			// Tablets switch immediately. Readings between ±2.1 select portrait, above 4.6 select
			// left and below -4.6 select right. Readings between 2.1 and 4.6 in either sign leave
			// the previous choice in place.
			if (isTablet) {// TABLET
				if (mHorizontalAccelerometer < 2.1
						&& mHorizontalAccelerometer > -2.1) {
					newOriantation = ORIENTATION_PORTRAIT;
				} else if (mHorizontalAccelerometer > 4.6) {
					newOriantation = ORIENTATION_LANDSCAPE_LEFT;
				} else if (mHorizontalAccelerometer < -4.6) {
					newOriantation = ORIENTATION_LANDSCAPE_RIGHT;
				}
			} else {// PHONES

				// Phones vote over 7 frames: above 7 counts +1, below -7 counts -1, anything else
				// counts 0. For example, readings 8, 8, 8, 1, -8, 8, 0 sum to 3 and give landscape
				// left. A sum of 0 gives portrait, even when left and right votes cancel out.
				filter_counter++;
				if (mHorizontalAccelerometer < 2.1
						&& mHorizontalAccelerometer > -2.1) {
					// near portrait: no landscape vote
				} else if (mHorizontalAccelerometer > 7) {
					orientation_land_filter_counter++;
				} else if (mHorizontalAccelerometer < -7) {
					orientation_land_filter_counter--;
				}

				if (filter_counter == FILTRATION_TRESHOLD) {
					if (orientation_land_filter_counter == 0) {
						newOriantation = ORIENTATION_PORTRAIT;
					} else if (orientation_land_filter_counter > 0) {
						newOriantation = ORIENTATION_LANDSCAPE_LEFT;
					} else if (orientation_land_filter_counter < 0) {
						newOriantation = ORIENTATION_LANDSCAPE_RIGHT;
					}
					filter_counter = 0;
					orientation_land_filter_counter = 0;
				}

			}

			// The handler hears only about changes, with the new mode in arg1. Fixed modes below
			// never post a message.
			if (newOriantation != oriantationMode) {
				oriantationMode = newOriantation;
				Message message = new Message();
				message.arg1 = oriantationMode;
				orientationChangesHandler.sendMessage(message);
			}

		} else {// constant orientation
			if (popupOrientationMode == POPUP_ORIENTATION_PORTRAIT) {
				oriantationMode = ORIENTATION_PORTRAIT;
			} else if (popupOrientationMode == POPUP_ORIENTATION_LANDSCAPE_LEFT) {
				oriantationMode = ORIENTATION_LANDSCAPE_LEFT;
			} else if (popupOrientationMode == POPUP_ORIENTATION_LANDSCAPE_RIGHT) {
				oriantationMode = ORIENTATION_LANDSCAPE_RIGHT;
			}
		}

		switch (oriantationMode) {
		case ORIENTATION_PORTRAIT:// portrait

			// complete rotation around center ( from 0 to 360 degree)
			YaxisRotation = 360
					- (float) sensorManager.getOriantationAroundYAxis() + 5;

			// Draw the Radar BG
			radarPaint.setStyle(Style.FILL);
			// setColor also replaces the alpha, so setAlpha must come after it or the configured
			// transparency is lost.
			radarPaint.setColor(radarBGcolor);
			radarPaint.setAlpha(radarBGalpha);
			canvas.drawCircle(radarCenter + radarXOffset, radarCenter
					+ radarYOffset, radarRadius, radarPaint);

			// draw the big ring
			radarPaint.setStyle(Style.STROKE);
			radarPaint.setColor(radarLinescolor);
			radarPaint.setAlpha(radarLinesAlpha);
			radarPaint.setStrokeWidth(2);
			canvas.drawCircle(radarCenter + radarXOffset, radarCenter
					+ radarYOffset, BiggRingRadius, radarPaint);

			// draw the small ring

			radarPaint.setStyle(Style.STROKE);
			radarPaint.setColor(radarLinescolor);
			radarPaint.setAlpha(radarLinesAlpha);
			radarPaint.setStrokeWidth(2);
			canvas.drawCircle(radarCenter + radarXOffset, radarCenter
					+ radarYOffset, smallRingRadius, radarPaint);

			// draw center circle mark

			radarPaint.setStyle(Style.FILL_AND_STROKE);
			radarPaint.setColor(radarLinescolor);
			radarPaint.setAlpha(radarLinesAlpha);
			radarPaint.setStrokeWidth(2);
			canvas.drawCircle(radarCenter + radarXOffset, radarCenter
					+ radarYOffset, 3, radarPaint);

			// Draw the Radar Triangle

			path = new Path();
			// The triangle's 20 px base lies 15 px below the top offset and its apex lies at the
			// offset itself, which puts it in the margin above the disc. It is then rotated about
			// the radar center, so it travels around the rim.
			path.moveTo(radarCenter + radarXOffset - 10, radarYOffset + 15);
			path.lineTo(radarCenter + radarXOffset + 10, radarYOffset + 15);
			path.lineTo(radarCenter + radarXOffset, radarYOffset + 0);
			rotate = new Matrix();
			rotate.preRotate(-YaxisRotation, radarCenter + radarXOffset,
					radarCenter + radarYOffset);
			path.transform(rotate);
			trianglePaint.setColor(triangleColor);
			trianglePaint.setAlpha(140);
			trianglePaint.setStyle(Style.FILL);
			NcharPaint.setColor(Color.WHITE);
			NcharPaint.setStyle(Style.FILL);
			NcharPaint.setFakeBoldText(true);
			canvas.drawPath(path, trianglePaint);
			// The letter runs along the path's first segment, which is the base, starting 6 px
			// from its start.
			canvas.drawTextOnPath("N", path, 6, 0, NcharPaint);

			// Draw the Radar POIS
			poiPaint.setStyle(Style.FILL_AND_STROKE);
			poiPaint.setColor(radarPoiColor);
			poiColoredPaint.setStyle(Style.FILL_AND_STROKE);
			poiColoredPaint.setColor(radarPoiSelectedColor);

			// With no points, the frame ends here, after the rings and triangle but before the
			// canvas is rotated.
			if (RadarPoiList.isEmpty()) {
				return;
			}

			// Rotating the canvas about the radar center turns every point by the heading. Points
			// then use center + X across and center − Y down, so a positive Y is drawn above the
			// center.
			canvas.rotate(-YaxisRotation, radarCenter + radarXOffset,
					radarCenter + radarYOffset);
			int poisCount = RadarPoiList.size();

			for (int i = 0; i < poisCount; i++) {

				// Only the entry whose list index equals poiNumInView gets the selected color, and
				// only while isInView is true.
				if ((poiNumInView == i) && (isInView)) {
					canvas.drawCircle(radarCenter + RadarPoiList.get(i).X_value
							+ radarXOffset, radarCenter
							- RadarPoiList.get(i).Y_value + radarYOffset,
							radarPoiSize, poiColoredPaint);
				} else {
					canvas.drawCircle(radarCenter + RadarPoiList.get(i).X_value
							+ radarXOffset, radarCenter
							- RadarPoiList.get(i).Y_value + radarYOffset,
							radarPoiSize, poiPaint);
				}
			}

			break;
		case ORIENTATION_LANDSCAPE_LEFT:// Landscape to the left

			// Landscape layouts read the orientation around axis 0 directly instead of inverting
			// it as portrait does.
			YaxisRotation = (float) sensorManager
					.getOrientationAroundChoosenAxis(0) + 5;

			// Draw the Radar BG
			radarPaint.setStyle(Style.FILL);
			radarPaint.setColor(radarBGcolor);
			radarPaint.setAlpha(radarBGalpha);
			// Mirrored to the top-right corner: x is measured back from the surface width, and the
			// X offset is subtracted.
			canvas.drawCircle(myWindowWidth - radarCenter - radarXOffset,
					radarCenter + radarYOffset, radarRadius, radarPaint);

			// draw the big ring
			radarPaint.setStyle(Style.STROKE);
			radarPaint.setColor(radarLinescolor);
			radarPaint.setAlpha(radarLinesAlpha);
			radarPaint.setStrokeWidth(2);
			canvas.drawCircle(myWindowWidth - radarCenter - radarXOffset,
					radarCenter + radarYOffset, BiggRingRadius, radarPaint);

			// draw the small ring

			radarPaint.setStyle(Style.STROKE);
			radarPaint.setColor(radarLinescolor);
			radarPaint.setAlpha(radarLinesAlpha);
			radarPaint.setStrokeWidth(2);
			canvas.drawCircle(myWindowWidth - radarCenter - radarXOffset,
					radarCenter + radarYOffset, smallRingRadius, radarPaint);

			// draw center circle mark

			radarPaint.setStyle(Style.FILL_AND_STROKE);
			radarPaint.setColor(radarLinescolor);
			radarPaint.setAlpha(radarLinesAlpha);
			radarPaint.setStrokeWidth(2);
			canvas.drawCircle(myWindowWidth - radarCenter - radarXOffset,
					radarCenter + radarYOffset, 3, radarPaint);

			// Draw the Radar Triangle

			path = new Path();
			// The same triangle shape as portrait, built above the disc in the top-right corner.
			path.moveTo(myWindowWidth - radarCenter - 10 - radarXOffset,
					15 + radarYOffset);
			path.lineTo(myWindowWidth - radarCenter + 10 - radarXOffset,
					15 + radarYOffset);
			path.lineTo(myWindowWidth - radarCenter - radarXOffset, 0
					+ radarYOffset);
			rotate = new Matrix();
			rotate.preRotate(-YaxisRotation, myWindowWidth - radarCenter
					- radarXOffset, radarCenter + radarYOffset);
			path.transform(rotate);
			trianglePaint.setColor(triangleColor);
			trianglePaint.setAlpha(140);
			trianglePaint.setStyle(Style.FILL);
			NcharPaint.setColor(Color.WHITE);
			NcharPaint.setStyle(Style.FILL);
			NcharPaint.setFakeBoldText(true);
			canvas.drawPath(path, trianglePaint);
			canvas.drawTextOnPath("N", path, 6, 0, NcharPaint);

			// Draw the Radar POIS
			poiPaint.setStyle(Style.FILL_AND_STROKE);
			poiPaint.setColor(radarPoiColor);
			poiColoredPaint.setStyle(Style.FILL_AND_STROKE);
			poiColoredPaint.setColor(radarPoiSelectedColor);

			if (RadarPoiList.isEmpty()) {
				return;
			}

			// Points rotate about the mirrored center. Their X still adds to the center, so only
			// the anchor moves, not the axis direction.
			canvas.rotate(-YaxisRotation,
					myWindowWidth - radarCenter - radarXOffset, radarCenter
							+ radarYOffset);

			int poisCount1 = RadarPoiList.size();
			for (int i = 0; i < poisCount1; i++) {

				if ((poiNumInView == i) && (isInView)) {
					canvas.drawCircle(myWindowWidth - radarCenter
							+ RadarPoiList.get(i).X_value - radarXOffset,
							radarCenter - RadarPoiList.get(i).Y_value
									+ radarYOffset, radarPoiSize,
							poiColoredPaint);
				} else {
					canvas.drawCircle(myWindowWidth - radarCenter
							+ RadarPoiList.get(i).X_value - radarXOffset,
							radarCenter - RadarPoiList.get(i).Y_value
									+ radarYOffset, radarPoiSize, poiPaint);
				}
			}

			break;
		case ORIENTATION_LANDSCAPE_RIGHT:// Landscape to the right

			YaxisRotation = (float) sensorManager
					.getOrientationAroundChoosenAxis(0) + 5;

			// Draw the Radar BG
			radarPaint.setStyle(Style.FILL);
			radarPaint.setColor(radarBGcolor);
			radarPaint.setAlpha(radarBGalpha);
			// Bottom-left corner: y is measured up from the surface height, and the Y offset is
			// subtracted.
			canvas.drawCircle(radarCenter + radarXOffset, myWindowHeight
					- radarCenter - radarYOffset, radarRadius, radarPaint);

			// draw the big ring
			radarPaint.setStyle(Style.STROKE);
			radarPaint.setColor(radarLinescolor);
			radarPaint.setAlpha(radarLinesAlpha);
			radarPaint.setStrokeWidth(2);
			canvas.drawCircle(radarCenter + radarXOffset, myWindowHeight
					- radarCenter - radarYOffset, BiggRingRadius, radarPaint);

			// draw the small ring

			radarPaint.setStyle(Style.STROKE);
			radarPaint.setColor(radarLinescolor);
			radarPaint.setAlpha(radarLinesAlpha);
			radarPaint.setStrokeWidth(2);
			canvas.drawCircle(radarCenter + radarXOffset, myWindowHeight
					- radarCenter - radarYOffset, smallRingRadius, radarPaint);

			// draw center circle mark

			radarPaint.setStyle(Style.FILL_AND_STROKE);
			radarPaint.setColor(radarLinescolor);
			radarPaint.setAlpha(radarLinesAlpha);
			radarPaint.setStrokeWidth(2);
			canvas.drawCircle(radarCenter + radarXOffset, myWindowHeight
					- radarCenter - radarYOffset, 3, radarPaint);

			// Draw the Radar Triangle

			path = new Path();
			// This triangle is built below the disc with its apex on the bottom edge. The extra
			// 180 degrees in the rotation brings it back to the top of the disc when the heading
			// term is zero.
			path.moveTo(radarCenter - 10 + radarXOffset, myWindowHeight - 15
					- radarYOffset);
			path.lineTo(radarCenter + 10 + radarXOffset, myWindowHeight - 15
					- radarYOffset);
			path.lineTo(radarCenter + radarXOffset, myWindowHeight - 0
					- radarYOffset);
			rotate = new Matrix();
			rotate.preRotate(-YaxisRotation + 180, radarCenter + radarXOffset,
					myWindowHeight - radarCenter - radarYOffset);
			path.transform(rotate);
			trianglePaint.setColor(triangleColor);
			trianglePaint.setAlpha(140);
			trianglePaint.setStyle(Style.FILL);
			NcharPaint.setColor(Color.WHITE);
			NcharPaint.setStyle(Style.FILL);
			NcharPaint.setFakeBoldText(true);
			canvas.drawPath(path, trianglePaint);
			// A vertical offset of 8 shifts the letter across the path, for this flipped triangle
			// only.
			canvas.drawTextOnPath("N", path, 6, 8, NcharPaint);

			// Draw the Radar POIS
			poiPaint.setStyle(Style.FILL_AND_STROKE);
			poiPaint.setColor(radarPoiColor);
			poiColoredPaint.setStyle(Style.FILL_AND_STROKE);
			poiColoredPaint.setColor(radarPoiSelectedColor);

			if (RadarPoiList.isEmpty()) {
				return;
			}

			// Unlike the triangle, the points get no extra 180 degrees.
			canvas.rotate(-YaxisRotation, radarCenter + radarXOffset,
					myWindowHeight - radarCenter - radarYOffset);

			int poisCount2 = RadarPoiList.size();
			for (int i = 0; i < poisCount2; i++) {

				if ((poiNumInView == i) && (isInView)) {
					// Point Y is subtracted from a center measured up from the bottom, so a
					// positive Y is still drawn above the center.
					canvas.drawCircle(radarCenter + RadarPoiList.get(i).X_value
							+ radarXOffset, myWindowHeight - radarCenter
							- RadarPoiList.get(i).Y_value - radarYOffset,
							radarPoiSize, poiColoredPaint);
				} else {
					canvas.drawCircle(radarCenter + RadarPoiList.get(i).X_value
							+ radarXOffset, myWindowHeight - radarCenter
							- RadarPoiList.get(i).Y_value - radarYOffset,
							radarPoiSize, poiPaint);
				}
			}

			break;
		default:
			// Any mode outside 0 to 2 draws nothing beyond the cleared frame.
			return;
		}

		canvas.save();
		canvas.restore();
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format,
			int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		// The surface frame gives the real size used by the landscape layouts.
		myWindowHeight = surfaceHolder.getSurfaceFrame().height();
		myWindowWidth = surfaceHolder.getSurfaceFrame().width();
		// Any exception from starting the thread is swallowed, so a failed start leaves the
		// overlay without a drawing thread.
		drawerThread = new SurfaceDrawerThread(getHolder(), this);
		try {
			drawerThread.setRunning(true);
			drawerThread.start();
		} catch (Exception e) {
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		boolean retry = true;
		// The running flag is lowered first, then the thread is joined. Joining is retried after
		// every interruption, so this method returns only once the thread has ended.
		drawerThread.setRunning(false);
		while (retry) {
			try {
				drawerThread.join();
				retry = false;
			} catch (InterruptedException e) {
				// we will try it again and again...
			}
		}
	}

}
