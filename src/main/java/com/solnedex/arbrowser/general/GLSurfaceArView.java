/*
 * Draws the AR overlay with OpenGL ES 2.0 on a translucent surface placed above the camera
 * preview, handing rendering and touches to an ARRenderer. Creating the view starts sensor reading
 * and acquires a dim screen wake lock; detaching the view from the window stops both.
 */
package com.solnedex.arbrowser.general;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.PowerManager;
import android.view.MotionEvent;

class GLSurfaceArView extends GLSurfaceView {

// ar renderer
private ARRenderer arRenderer;

// screen wake lock manage
private PowerManager.WakeLock wakeLock;

// sensor data manager
private SensorDataManager sensorDataManager;

private Context mContext;


public GLSurfaceArView(Context context,SensorDataManager sensor_manager, POIManager POImanager, Handler icon_handler, Handler audio_handler, Handler video_handler, boolean isTouchActionTrigger) 
{
		super(context);
		mContext = context;

		sensorDataManager = sensor_manager;
		
		// The client version and config (8-bit RGBA, 16-bit depth, no stencil) must be set before
		// setRenderer, because GLSurfaceView rejects these calls afterwards. The alpha channel
		// lets the camera show through.
		setEGLContextClientVersion(2);
		
		setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		
		arRenderer = new ARRenderer(mContext,sensorDataManager,POImanager, icon_handler, audio_handler, video_handler, isTouchActionTrigger);

		setRenderer(arRenderer);
		
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
		
		// overlay camera view with AR
       setZOrderMediaOverlay(true);

		sensorDataManager.startSensorReading();
		
		obtainScreenONlock();
}

private void obtainScreenONlock(){	
	PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
	wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "AR BROWSER");
	// A newly created lock is never held, so this always acquires it. The held check on release
	// avoids releasing an unheld lock, which throws.
	if(!wakeLock.isHeld()) {
		wakeLock.acquire();
	}
}

private void releaseScreenONlock(){		
	if(wakeLock.isHeld()) {
		wakeLock.release();
	}
}
 

public void onDetachedFromWindow() 
{
	// release GL surface view's resources
	
	super.onDetachedFromWindow();
	sensorDataManager.stopSensorReading();
	releaseScreenONlock();
	
}

// Pass the four flags on to the renderer
protected void setRenderFlags (boolean isPaintIcon, boolean isShowDetail, boolean isCycleLabel, boolean isMute) 
{
	arRenderer.setRenderFlags( isPaintIcon,  isShowDetail,  isCycleLabel,  isMute) ;
	
}


public boolean onTouchEvent(final MotionEvent event) 
{
		// Only the initial press is passed on, as view coordinates. Returning true for every event
		// keeps the rest of the gesture coming to this view.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			arRenderer.handleTouch ( event.getX(),  event.getY() );
	 	 
		return true;
}

}
