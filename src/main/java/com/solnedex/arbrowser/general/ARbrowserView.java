package com.solnedex.arbrowser.general;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ARbrowserView {

	private Context mContext;
	
	// initialize the sensor manager
	private SensorDataManager sensorDataManager;
	//initialize the POI manager (handles all POIs)
	private POIManager poiManager;
	// initialize internet connection functions
	private InternetConnectionFunctions connectionFunctions;

	//GL renderer for drawing
	private GLSurfaceArView glSurfaceRender = null;

	private RadarRenderer radarRenderer = null;
	
	private CameraCaptureView cameraCapture = null;
	// main AR view
	private FrameLayout ARcontainerLayout = null;
	//the pop up label manager
	private PopupLabelManager popupLabelManager = null;
	// handler that recieves the messeges from the sensor manager in order to
	// load the corresponding pois
	private Handler labelLounchHandler;
	// handler that recieves the messeges from the rendere in order to launch
	// the corresponding popups
	private Handler popupLounchHandler;
	private Handler userHandler = null;
	
	private Handler orientationChangesHandler = null; 
	
	//the handler for the renderer - in order to resume from paused state
	private Handler resumeARHandler;

	private boolean isFirstRun = true;
	// current screen orientation
	public static int SCREEN_ORIENTATION_LANDSCAPE = 1;
	public static int SCREEN_ORIENTATION_PORTRAIT = 0;
	
	//for phone or tablet option
	private boolean isTablet = false;

	// the POI popup views orientation (base owning the user's UI, not the
	// devices one)
	public static int UI_ORIENTATION_ALL = 3;
	public static int UI_ORIENTATION_PORTRAIT = 0;
	public static int UI_ORIENTATION_LANDSCAPE_LEFT = 1;
	public static int UI_ORIENTATION_LANDSCAPE_RIGHT = 2;
	// current mode
	private static final int MODE_PORTRAIT = 0;
	private static final int MODE_LANDSCAPE_LEFT = 1;
	private static final int MODE_LANDSCAPE_RIGHT = 2;

	// the POI popup views appearing mode
	public static int POPUP_MODE_ALL = 0;
	public static int POPUP_MODE_BOTTOM = 1;
	public static int POPUP_MODE_CENTER = 2;
	public static int POPUP_MODE_NONE = 3;

	// base device orientation mode
	private static int BASE_ORIENTATION_PORTRAIT = 1001;
	private static int BASE_ORIENTATION_LANDSCAPE = 1002;

	private boolean isAllowPopupsLabels = true;// does the pop ups and bottom
												// labels are allowed to show ?
	private boolean isSlectionEnabled = true;// do we use the selection line or
												// not ?
	private boolean isPickingEnabled = true;// do we use the selection by
											// picking or not ?
	private boolean isCustomSlectionEnabled = false;// do we use the user's
													// selection line or not ?
	private boolean isCustomPickingEnabled = false;// do we use the user's
													// picking or not ?

	private String m_productName = "ARBAND";
	private String m_apiKey = "";
	/**
	 * This is the period in milliseconds for the device confirmation timer.
	 */
	private int m_interval = 100000;
	private Timer m_timer = new Timer();
	private String ret = "";
	
	public static int DERGEES_ALTITUDE_MODE = 101;
	public static int STANDARD_ALTITUDE_MODE = 100;

	
	private ImageView WaterMarkPortrait;
	private ImageView WaterMarkLandscapeL;
	private ImageView WaterMarkLandscapeR;
	private RelativeLayout WaterMarkLayout;
	
	private boolean isWhaterMarkDownloaded = false;
	
	
	boolean cameraEnabled = true;
	
	// Performs the actual http request off the UI thread
	private class getWatwerMark extends AsyncTask<Void, Void, Bitmap> {
	    // Get the image (retried only while the download returns no image)
	    @Override
	    public Bitmap doInBackground(Void... voids) {
	    	Bitmap bitmap = null;
	        BitmapFactory.Options options = new BitmapFactory.Options();
	        options.inSampleSize=1;
		// At most 5 download attempts are made. An exception ends the loop at once and leaves
		// bitmap null.
		for (int i=5;i>0;i--)
		{
			try {
				bitmap = ARbrowserView.this.connectionFunctions.LoadImage(
						"http://images.example/wm/watermark2.png", options);
				if (bitmap != null)
				{
					break;
				}
			} catch (Exception e) {
				break;
			}
			
		}
	    return bitmap;
	    }
	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	    }
	    // After is got the Image
	    @Override
	    public void onPostExecute(Bitmap bitmap) {
	        // This runs on the UI thread. The three watermark ImageViews must already exist (see
	        // initWatermarkLayout) before the task finishes.
	        if (bitmap != null)
	        {
	        	WaterMarkPortrait.setBackgroundDrawable(new BitmapDrawable(bitmap));
	            Bitmap icon = bitmap;
	            // Both landscape images are rotated from the same downloaded bitmap, +90 degrees
	            // for left and -90 degrees for right.
	            Drawable d = UtilitiesFunctions.getRotatedImageFromBitmap(mContext, icon, 90);
	        	WaterMarkLandscapeL.setBackgroundDrawable(d);
	        	
	            icon = bitmap;
	            d = UtilitiesFunctions.getRotatedImageFromBitmap(mContext, icon, -90);
	        	WaterMarkLandscapeR.setBackgroundDrawable(d);
	            isWhaterMarkDownloaded = true;
	        }
	        else
	        {
	        	// When the download fails, the views get black placeholders and
	        	// isWhaterMarkDownloaded stays false.
	        	WaterMarkPortrait.setBackgroundColor(Color.BLACK);
	        	WaterMarkLandscapeL.setBackgroundColor(Color.BLACK);
	        	WaterMarkLandscapeR.setBackgroundColor(Color.BLACK);
	        }
	    }
	 }

	/**
	 * The constructor for the AR browser's view -containing the AR browser view
	 * the sensors manger & the POI list
	 * 
	 * @param context
	 *            : the application's context (activity)
	 * @param _UIOrientation
	 *            : the user's preferred POI popup's views orientation mode
	 * @param apiKey
	 *            : the developer's Application Key
	 * @param constructionMode
	 *            : the device's base orientation mode (Portrait/Landscape)
	 */
	public ARbrowserView(Context context, int _UIOrientation, String apiKey,
			int constructionMode, boolean isATablet, boolean arCameraEnabled) {
		mContext = context;
		m_apiKey = apiKey;
		isTablet = isATablet;
		cameraEnabled=arCameraEnabled;
		encodedKeyString = String.valueOf('A') + String.valueOf('n') + String.valueOf('R') + String.valueOf('t') + String.valueOf('L') + String.valueOf('A') + String.valueOf('a') + String.valueOf('D') + String.valueOf('b') + String.valueOf('o') + String.valueOf('1') + String.valueOf('y') + String.valueOf('2') + String.valueOf('N') + String.valueOf('1') + String.valueOf('d') + String.valueOf('3') + String.valueOf('V') + String.valueOf('A') + String.valueOf('n') + String.valueOf('R') + String.valueOf('B') + String.valueOf('B') + String.valueOf('V') + String.valueOf('A') + String.valueOf('M') + String.valueOf('N') + String.valueOf('F') + String.valueOf('D') + String.valueOf('Z') + String.valueOf('A') + String.valueOf(',') + String.valueOf('\\');
		ARcontainerLayout = new FrameLayout(mContext);		

		// Everything except the container is built only when the key check passes. Otherwise every
		// manager stays null, and the null-guarded public methods below do nothing.
		if(processSChk())

		{
		
		// Any constructionMode other than SCREEN_ORIENTATION_LANDSCAPE gives portrait. The context
		// must be an Activity for this cast to work.
		if (constructionMode == SCREEN_ORIENTATION_LANDSCAPE) {
			((Activity) mContext)
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			((Activity) mContext)
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// initialize the sensors manager
		sensorDataManager = new SensorDataManager(context, isATablet);

		// init POI manager
		poiManager = new POIManager(context);
		// init Internet connection functions
		connectionFunctions = new InternetConnectionFunctions(context);
		// init Handlers for callbacks
		initCallbackHandlers();
		
		

		// radar renderer
		radarRenderer = new RadarRenderer(mContext, sensorDataManager,
				poiManager, orientationChangesHandler, _UIOrientation, isATablet);
		if(cameraEnabled)
		{
			cameraCapture = new CameraCaptureView(mContext, constructionMode);
		}
		// set the bottom label container
		popupLabelManager = new PopupLabelManager(ARcontainerLayout, // parent
																		// container
				mContext, // activity
				poiManager, // the POI manager - in order to load the
							// POI details
				resumeARHandler, // the handler from the UI thread - in
									// order to exit the OPenGL thread
				_UIOrientation, // the POI popup's views orientation -
								// relative to the user
				isATablet);

		
		
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		
		// confirm the device periodically until it succeeds
		m_timer.schedule(new TimerTask() {
			  @Override
			  public void run() {
				  try {
					    GeneralUtilities db = new GeneralUtilities(mContext, m_apiKey, m_productName);
						if(db.confirmDevice())
						{						
							m_timer.cancel();
						}
				  } catch (UnsupportedEncodingException e) {
						e.printStackTrace();
				  }
			  }
			}, 200, m_interval);
		}
		
		else
		{
			// With an invalid key, the container just fills its parent and the error is logged.
			// Every manager stays null.
			ARcontainerLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			TextView noDev = new TextView(mContext);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;			
			noDev.setLayoutParams(lp);
			Log.e("ARSDK", "APP KEY INVALID!");
		}
	}

	protected static String encodedKeyString;
	/**
	 * This takes the characters at indexes 0, 2, 4 … 28, so s must have at least 29 characters or
	 * charAt throws StringIndexOutOfBoundsException. For example, "abcdef…" gives "ace…", always
	 * 15 characters long.
	 */
	protected static String everyOtherChar(String s)
	{
	    String ret = "";

	    for (int i = 0; i < 15; i++)
	    {
	        ret += s.charAt(i * 2);
	    }
	    return ret;
	}
	
	/**
	 * The result is 32 lowercase hex characters, two per digest byte. The mask with 0xff stops
	 * negative bytes from printing as "ffffff80". If MD5 is unavailable, an empty string is
	 * returned. getBytes uses the platform default charset, so non-ASCII input can hash
	 * differently per device.
	 */
	protected static String md5Hex(String message) {
	  	  String digest = "";
	  	  try {
	  		MessageDigest md = MessageDigest.getInstance("MD5");
	  	    md.update(message.getBytes());
	  	    byte[] hash = md.digest();
	  	    //converting byte array to Hexadecimal String
	  	    StringBuilder sb = new StringBuilder(2*hash.length);
	  	    for(byte b : hash){
	  	        sb.append(String.format("%02x", b&0xff));
	  	    }
	  	    digest = sb.toString();     
	  	  } catch (NoSuchAlgorithmException ex) {
	  	  }       
	  	return digest;
	  	}

	/**
	 * Change the WaterMark's orientation
	 * 
	 * @param orientation
	 *            new orientation for the watermark (one of the 3 posible values
	 *            : LANDSCAPE_LEFT , LANDSCAPE_RIGHT , PORTRAIT)
	 */
	private void changeWaterMarkOrientation(int orientation) {
		// Any value other than the three modes leaves all visibilities unchanged.
		if (orientation == MODE_PORTRAIT) {
			WaterMarkPortrait.setVisibility(View.VISIBLE);
			WaterMarkLandscapeL.setVisibility(View.INVISIBLE);
			WaterMarkLandscapeR.setVisibility(View.INVISIBLE);
		} else if (orientation == MODE_LANDSCAPE_LEFT) {
			WaterMarkPortrait.setVisibility(View.INVISIBLE);
			WaterMarkLandscapeL.setVisibility(View.VISIBLE);
			WaterMarkLandscapeR.setVisibility(View.INVISIBLE);
		} else if (orientation == MODE_LANDSCAPE_RIGHT) {
			WaterMarkPortrait.setVisibility(View.INVISIBLE);
			WaterMarkLandscapeL.setVisibility(View.INVISIBLE);
			WaterMarkLandscapeR.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Transform DPI to pixels (helper for size on screen)
	 * 
	 * @param dp
	 *            : number of DPI
	 * @return: the equivalent number of pixels (for current mobile)
	 */
	private float dpiToPixels(float dp) {
		Resources r = mContext.getResources();
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				r.getDisplayMetrics());
		// This rounds to the nearest whole pixel. For example, 3 dp at density 1.5 is 4.5 px,
		// which rounds to 5.
		return Math.round(px);
	}

	/**
	 * Detect the device base orientation = the orientation in which the
	 * manufactured it expects it to be
	 * 
	 * @return true if is Landscape , false otherwise
	 */
	private boolean getDeviceBaseOrientation() {
		boolean isLandscape = false;
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		// A square screen (ratio exactly 1) is reported as landscape.
		float ratio = (float) height / width;
		if (ratio > 1) {
			// portrait
		} else {
			// landscape
			isLandscape = true;
		}
		return isLandscape;

	}

	/**
	 * This function implement the callbacks handlers.
	 * 
	 * This version of the SDK uses Handlers (android way of passing messages
	 * between multi-thread) in order to create interaction between differend
	 * loops/components
	 * 
	 */
	private void initCallbackHandlers() {

		// handler for resume from paused state (when the activity is recreated)
		resumeARHandler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				// The textures are rebuilt before the views are re-added, so the new GL view does
				// not draw with textures from the old context.
				super.handleMessage(msg);
				// need to recreate the textures then re-enter the loop
				poiManager.setInitTexturesAgain(true);
				// update the OpeGL's view
				ResumeArView();
			}
		};

		// handler for POI popup customizing
		popupLounchHandler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				super.handleMessage(msg);

				// Popups read the POI index from arg2, while bottom labels read it from arg1.
				int poiIndex = msg.arg2;// the index of the POI to use for
										// customizing the popup

				// while the popup is not displayed
				if (isAllowPopupsLabels && (popupLabelManager != null)
						&& !popupLabelManager.isPopupVisible()) {
					// init the popup
					popupLabelManager.showPopup(poiIndex);

				}
			}
		};

		// handler for bottom's label customizing
		labelLounchHandler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				super.handleMessage(msg);
				
				int poiIndex = msg.arg1;// the index of the POI to use for
										// customizing the popup

				if (poiIndex == -1 && popupLabelManager != null) {
					popupLabelManager.hideBottomLabel(0);
					popupLabelManager.hideBottomLabel(1);
					popupLabelManager.hideBottomLabel(2);
				}
				if (isAllowPopupsLabels && (popupLabelManager != null)) {
					// init the bottom label
					popupLabelManager.showBottomLabel(poiIndex);
				}
			}
		};
		
		orientationChangesHandler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				super.handleMessage(msg);

				int orientation = msg.arg1;
				// Popups and bottom labels are blocked while the popup manager rebuilds for the
				// new orientation, then allowed again.
				isAllowPopupsLabels = false;
				if(popupLabelManager!=null)
				{
					popupLabelManager.refreshForOrientation(orientation);
				}
				isAllowPopupsLabels = true;
			}
		};

	}

	/**
	 * This function creates the layout for the Watermark (HUD) rendering
	 * 
	 * @param width
	 *            : screen's width
	 * @param height
	 *            : the screen's height
	 */
	private void initWatermarkLayout(int width, int height) {
		int watermarkWidth = 0;
		int watermarkHeight = 0;
		// The watermark width is a quarter of the shorter screen side, and its height is a sixth
		// of that width. For example, 720x1280 gives 180x30 pixels.
		if (width < height) {
			watermarkWidth = width / 4;
			watermarkHeight = watermarkWidth / 6;
		} else {
			watermarkWidth = height / 4;
			watermarkHeight = watermarkWidth / 6;
		}

		WaterMarkLayout = new RelativeLayout(mContext);
		WaterMarkLayout.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

		WaterMarkPortrait = new ImageView(mContext);
		RelativeLayout.LayoutParams prms = new RelativeLayout.LayoutParams(
				watermarkWidth, watermarkHeight);

		prms.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		prms.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// This keeps a 3 dp gap from the top-right corner.
		prms.setMargins(0, (int) dpiToPixels(3),(int) dpiToPixels(3), 0);

		WaterMarkPortrait.setLayoutParams(prms);
		WaterMarkLayout.addView(WaterMarkPortrait);

		WaterMarkLandscapeL = new ImageView(mContext);
		RelativeLayout.LayoutParams paramsL = new RelativeLayout.LayoutParams(
				new LinearLayout.LayoutParams(watermarkHeight, watermarkWidth));
		paramsL.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		paramsL.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		paramsL.setMargins(0, 0, (int) dpiToPixels(3), (int) dpiToPixels(3));

		WaterMarkLandscapeL.setLayoutParams(paramsL);
		WaterMarkLayout.addView(WaterMarkLandscapeL);

		WaterMarkLandscapeR = new ImageView(mContext);
		RelativeLayout.LayoutParams paramsR = new RelativeLayout.LayoutParams(
				new LinearLayout.LayoutParams(watermarkHeight, watermarkWidth));
		paramsR.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		paramsR.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		paramsR.setMargins((int) dpiToPixels(3), (int) dpiToPixels(3), 0, 0);

		WaterMarkLandscapeR.setLayoutParams(paramsR);
		WaterMarkLayout.addView(WaterMarkLandscapeR);

		// The start state matches changeWaterMarkOrientation(MODE_PORTRAIT).
		WaterMarkPortrait.setVisibility(View.VISIBLE);
		WaterMarkLandscapeL.setVisibility(View.INVISIBLE);
		WaterMarkLandscapeR.setVisibility(View.INVISIBLE);
		
	}
	
	// the app key is valid when it decrypts to this application's package name
	private boolean processSChk()
	{
		// The key is accepted only on an exact match with the package name. Any exception from
		// getPackageName or decrypt counts as invalid.
		String processedText = "";
		
		try
		{
			String pName = mContext.getPackageName();
			try
			{
				processedText = AESCrypt.decrypt(m_apiKey);
				if((processedText.equals(pName)))
				{
					return true;
				}

			}
			catch (Exception e)
			{
				return false;
			}

			
		} 
		catch (Exception e)
		{
			return false;
		}
		return false;
	}

	/**
	 * Pause the AR view (in order to save the battery & CPU)
	 */
	public void PauseArView() {
		
		// This removes every child, including the camera view and the GL view. ResumeArView adds
		// them back, so pause and resume calls must stay paired or views would be added twice.
		ARcontainerLayout.removeAllViews();
		if (poiManager != null) {
			// need to recreate the textures then re-enter the loop
			poiManager.setInitTexturesAgain(true);
		}
		// reset the bottom label show state
		if (popupLabelManager != null) {
			popupLabelManager.resetDisplayState();
		}

	}

	/**
	 * Resume the AR view
	 */
	public void ResumeArView() {
		String apiBlWrds = String.valueOf('A') + String.valueOf('n') + String.valueOf('R') + String.valueOf('t') + String.valueOf('L') + String.valueOf('A') + String.valueOf('a') + String.valueOf('D') + String.valueOf('b') + String.valueOf('o') + String.valueOf('1') + String.valueOf('y') + String.valueOf('2') + String.valueOf('N') + String.valueOf('1') + String.valueOf('d') + String.valueOf('3') + String.valueOf('V') + String.valueOf('A') + String.valueOf('n') + String.valueOf('R') + String.valueOf('B') + String.valueOf('B') + String.valueOf('V') + String.valueOf('A') + String.valueOf('M') + String.valueOf('N') + String.valueOf('F') + String.valueOf('D') + String.valueOf('Z') + String.valueOf('A') + String.valueOf('A') + String.valueOf('B')  ;
		if(processSChk())
		{

		// A new GL view is created on every resume. The render flags and userHandler are read
		// here, so changes made by setPopupViewMode or setCustomSelectionHandlerCallback take
		// effect only at the next resume.
		glSurfaceRender = new GLSurfaceArView(mContext, sensorDataManager,
				poiManager, labelLounchHandler, popupLounchHandler, userHandler,
				isTablet);

		// set the rendering configuration according to user's
		// choice
		glSurfaceRender.setRenderFlags(isSlectionEnabled, isPickingEnabled,
				isCustomSlectionEnabled, isCustomPickingEnabled);

		// cameraCapture exists only when the camera was enabled at construction, so this flag must
		// guard every use of it.
		if(cameraEnabled)
		{
			ARcontainerLayout.addView(cameraCapture);
		}
		// and set it to display
		if (isFirstRun) {
			ARcontainerLayout.addView(radarRenderer);
			ARcontainerLayout.addView(glSurfaceRender);
		} else {
			ARcontainerLayout.addView(glSurfaceRender);
			ARcontainerLayout.addView(radarRenderer);
		}
		isFirstRun = false;
		}

	}

	/**
	 * Return the FrameLayout containing the AR browser view - in order to
	 * display it as the main content view in the activity
	 * 
	 * @return: the FrameLayout containing the AR browser view
	 */
	public FrameLayout getARviewInstance() {
		return ARcontainerLayout;
	}

	/**
	 * Add the user location
	 * 
	 * @param location
	 *            :the new location
	 */
	public void setMyCurrentLocation(Location location) {
		if (poiManager != null) {
			poiManager.setMyLocation(location);
		}
	}

	/**
	 * Set the altitude mapping mode used for the POIs
	 * 
	 * @param mapping_mode
	 *            : STANDARD_ALTITUDE_MODE or DERGEES_ALTITUDE_MODE
	 */
	public void setAltitudeMode(int mapping_mode)
	{
		if (poiManager != null) {
			poiManager.setAltitudeMode(mapping_mode);
		}
		
		
		
	}

	/**
	 * There are 0.3048 m per foot, so 10 ft gives 3.048 m.
	 */
	public double convertFeetToMeters(int feet) {
		return feet * 0.3048;
	}

	/**
	 * There are 1609.344 m per mile, so 2 miles give 3218.688 m.
	 */
	public double convertMilesToMeters(float miles) {
		return miles * 1609.344;
	}
	
	/**
	 * Add POI to render
	 * 
	 * @param poi
	 *            : the POI to add to rendering list
	 * @return : the ID of the POI (or -1 if the add failed)
	 */
	public int addPoiToRenderList(POI poi) {
		if (poiManager != null) {
			return poiManager.addSinglePOI(poi);
		} else {
			return -1;
		}
	}

	/**
	 * Add POI to render using a custom ID
	 * 
	 * @param poi
	 *            : the POI to add to rendering list
	 * @param id
	 *            : the POI's unique ID
	 * @return: boolean indicating the status of the add operation
	 */
	public boolean addPoiToRenderList(POI poi, int id) {
		// Negative IDs are rejected before reaching the POI manager.
		if (id < 0) {
			return false;
		}

		if (poiManager != null) {
			return poiManager.addSinglePOIwithCustomID(poi, id);
		} else {
			return false;
		}
	}

	/**
	 * Remove a single POI from the rendering list
	 * 
	 * @param ID
	 *            : the ID of the POI to remove from rendering list
	 * @return : boolean indicating the status of the removal operation
	 */
	public boolean removeSinglePoiFromList(int ID) {
		boolean removeStatus = false;
		if (poiManager != null) {
			// remove the POI
			removeStatus = poiManager.removePoiByID(ID);

			// also clear the bottom label if the list is empty

			if (poiManager.isPoiListEmpty()) {
				if (popupLabelManager != null) {
					popupLabelManager.showBottomLabel(-1);
				}
			}
		}
		return removeStatus;
	}

	/**
	 * Remove all POIs from the rendering list
	 */
	public void removeAllpoisFromList() {
		if (poiManager != null) {
			// remove all pois
			poiManager.clearPoisFromRendering();

			// and clear the bottom label
			if (popupLabelManager != null) {
				// An index of -1 clears the bottom label.
				popupLabelManager.showBottomLabel(-1);
			}
		}
	}

	/**
	 * Return a copy of the current rendering list
	 * 
	 * @return: a copy of the current rendering list
	 */
	public ArrayList<POI> getCurentRenderList() {
		// A new list is returned, but it holds the same POI objects the renderer uses.
		ArrayList<POI> list = new ArrayList<POI>();
		if (poiManager != null) {
			list.addAll(poiManager.getPoiList());
		}

		return list;
	}

	/**
	 * Return the POI with the specified ID
	 * 
	 * @param ID
	 *            : the ID of the POI to return
	 * @return: the POI object (or null if not found)
	 */
	public POI getPoiById(int ID) {
		POI poi = null;
		if (poiManager != null) {
			poi = poiManager.getPoiById(ID);
		}
		return poi;
	}

	/**
	 * Set a custom selection callback loop (this loop will be executed within
	 * the OpenGL's created thread)
	 * 
	 * @param selectionMessageHandler
	 *            : the selection callback loop (this loop will be executed
	 *            within the OpenGL's created thread)
	 * @param isCustomSelectionEnabled
	 *            : boolean indicating if the custom selection is enabled or not
	 * @param isCustomPickingEnabled
	 *            : boolean indicating if the custom picking is enabled or not
	 */
	public void setCustomSelectionHandlerCallback(
			Handler selectionMessageHandler, boolean isCustomSelectionEnabled,
			boolean isCustomPickingEnabled) {
		// These settings are only stored here; ResumeArView passes them to the next GL view.
		userHandler = selectionMessageHandler;
		this.isCustomPickingEnabled = isCustomPickingEnabled;
		this.isCustomSlectionEnabled = isCustomSelectionEnabled;
	}

	/**
	 * Set the displayed POI mode
	 * 
	 * @param mode
	 *            : the POI mode
	 */
	public void setPopupViewMode(int mode) {
		// These flags reach the renderer only at the next ResumeArView.
		if (mode == POPUP_MODE_BOTTOM) {
			isSlectionEnabled = true;
			isPickingEnabled = false;
			if (popupLabelManager != null) {
				popupLabelManager.setBottomLabelClickable(false);
			}
		} else if (mode == POPUP_MODE_CENTER) {
			isPickingEnabled = true;
			isSlectionEnabled = false;
		} else if (mode == POPUP_MODE_NONE) {
			isPickingEnabled = false;
			isSlectionEnabled = false;
			// Dropping the popup manager turns all later popup, label, Facebook and Twitter calls
			// into no-ops. Nothing else in this class assigns it again. POPUP_MODE_ALL leaves the
			// flags as they are.
			popupLabelManager = null;
		}
	}

	/**
	 * Set custom properties for the render items (POIs)
	 * 
	 * @param POIbgColor
	 *            : the item's background color
	 * @param POIselectedColor
	 *            : the selected item's color
	 * @param POIscaleFactor
	 *            : POI scale (in order to fit user's needs)
	 */
	public void setCustomRadarPoiProperties(String POIbgColor,
			String POIselectedColor, int POIscaleFactor) {

		if (POIbgColor != null) {
			try {
				// An unparsable color skips the renderer call.
				Color.parseColor(POIbgColor);
			} catch (Exception e) {
				POIbgColor = null;
			}
			if (radarRenderer != null && POIbgColor != null) {
				radarRenderer.setRadarPoiColor(POIbgColor);
			}
		}

		if (POIselectedColor != null) {
			try {
				Color.parseColor(POIselectedColor);
			} catch (Exception e) {
				POIselectedColor = null;
			}
			if (radarRenderer != null && POIselectedColor != null) {
				radarRenderer.setRadarPoiSelectedColor(POIselectedColor);
			}
		}

		// Negative values mean "leave unchanged".
		if (POIscaleFactor >= 0) {
			if (radarRenderer != null) {
				radarRenderer.setRadarPoiSize(POIscaleFactor);
			}
		}
	}

	/**
	 * Set custom properties for the radar view
	 * 
	 * @param radarBGcolor
	 *            : the color for the radar's background
	 * @param radarBGalpha
	 *            : the alpha value for the radar's background
	 * @param radarLinesColor
	 *            : the color for the radar's lines
	 * @param radarLinesAlpha
	 *            : the alpha value for the radar's lines
	 * @param radarScaleFactor
	 *            : the factor to scale the radar - for custom devices size
	 * @param offsetMarginX
	 *            : custom X offset (for custom layout)
	 * @param offsetMarginY
	 *            : custom Y offset (for custom layout)
	 */
	public void setCustomRadarProperties(String radarBGcolor,
			int radarBGalpha, String radarLinesColor, int radarLinesAlpha,
			int radarScaleFactor, int offsetMarginX, int offsetMarginY) {

		if (radarBGcolor != null) {
			try {
				Color.parseColor(radarBGcolor);
			} catch (Exception e) {
				radarBGcolor = null;
			}
			if (radarRenderer != null && radarBGcolor != null) {
				radarRenderer.setRadarBGcolor(radarBGcolor);
			}
		}

		if (radarLinesColor != null) {
			try {
				Color.parseColor(radarLinesColor);
			} catch (Exception e) {
				radarLinesColor = null;
			}
			if (radarRenderer != null && radarLinesColor != null) {
				radarRenderer.setRadarLinescolor(radarLinesColor);
			}
		}

		// Negative alpha values mean "leave unchanged".
		if (radarBGalpha >= 0) {
			if (radarRenderer != null) {
				radarRenderer.setRadarBGalpha(radarBGalpha);
			}
		}

		if (radarLinesAlpha >= 0) {
			if (radarRenderer != null) {
				radarRenderer.setRadarLinesAlpha(radarLinesAlpha);
			}
		}

		if (radarScaleFactor >= 0) {
			// The radius is set on both the renderer and the POI manager so the radar drawing and
			// POI placement use the same value.
			if (radarRenderer != null && poiManager != null) {
				radarRenderer.setRadarRadius(radarScaleFactor);
				poiManager.setcurentRadarRadius(radarScaleFactor);
			}
		}

		// The offset is applied only when both margins are non-negative.
		if (offsetMarginX >= 0 && offsetMarginY >= 0) {
			if (radarRenderer != null) {
				radarRenderer.setRadarOffset(offsetMarginX, offsetMarginY);
			}
		}

	}

	/**
	 * Set the Facebook app ID (for the login operation)
	 * 
	 * @param fbAppID
	 *            : the Facebook app ID
	 */
	public void setFaceBookAppID(String fbAppID) {
		if (popupLabelManager != null) {
			popupLabelManager.setFaceBookAppId(fbAppID);
		}
	}

	
	/**
	 * Set the Twitter keys neccesary for the Login operation
	 * 
	 * @param consumerKey
	 *            :consumer API key
	 * @param consumerSecret
	 *            : consumer API Secret
	 * @param accessToken
	 *            : the access token
	 * @param accessTokenSecret
	 *            : the access token secret
	 */
	public void setTwitterAppCredentials(String consumerKey,
			String consumerSecret, String accessToken, String accessTokenSecret) {
		if (popupLabelManager != null) {
			popupLabelManager.setTwitterAppCredentials(consumerKey,
					consumerSecret, accessToken, accessTokenSecret);
		}
	}

	/**
	 * Process the result of a Twitter authorization call
	 * 
	 * @param data
	 *            : the callback's result intent
	 */
	public void processTwitterAuthorizationCallback(Intent data) {
		if (popupLabelManager != null) {
			popupLabelManager.processTwitterAuthorizationCallback(data);
		}
	}
	public void setPoiSize(float newScale)
	{
		if (poiManager != null) {
			poiManager.setPoiScaleFactor(newScale);
		}
	}
} // the end of the class
