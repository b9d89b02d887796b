/*
 * Shows the back camera's live preview on a SurfaceView, with the holder's callbacks driving the
 * camera's lifetime. surfaceCreated opens the camera and picks a preview size. surfaceChanged
 * applies focus, flash and that size, rotates the display to match the screen orientation and
 * starts the preview, and surfaceDestroyed stops and releases the camera. surfaceChanged relies on
 * the camera and cameraResolution set in surfaceCreated. If opening failed, the resulting
 * exception is caught and printed, and no preview starts.
 */
package com.solnedex.arbrowser.general;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.util.Collection;

class CameraCaptureView extends SurfaceView implements SurfaceHolder.Callback {

	private SurfaceHolder holder;
	private Context mContext;

	private Camera camera;
	// This is where we save camera parameters
	private Point screenResolution;
	private Point cameraResolution;
	/**
	 * Only preview sizes whose pixel count lies between these bounds, 76,800 and 921,600, are
	 * considered.
	 */
	private static final int MIN_PREVIEW_PIXELS = 320 * 240; // small screen
	private static final int MAX_PREVIEW_PIXELS = 1280 * 720; // large/HD
																// screen

	// * manage device screen ORIENTATION variables
	public static int SCREEN_ORIENTATION_LANDSCAPE = 1;
	/**
	 * Any value other than the landscape code is treated as portrait and rotates the preview by 90
	 * degrees.
	 */
	public static int SCREEN_ORIENTATION_PORTRAIT = 0;

	private int screenOrientation;
	boolean previewing;

	// ***************************** CONSTRUCTOR
	// ********************************************************// 

	@SuppressWarnings({ "unused", "deprecation" })
	public CameraCaptureView(Context context, int screen_orientation) {
		super(context);

		mContext = context;
		screenOrientation = screen_orientation;
		try {
			holder = getHolder();
			holder.addCallback(this);
			// Push buffers are the surface type older platform versions require for a camera
			// preview; later versions set it on their own.
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		} catch (Exception e) {
			return;
		}

	}

	// *****************************************************************************************************//

	private static Point findBestPreviewSizeValue(Camera.Parameters parameters,
			Point screenResolution, boolean isPortrait) {
		// Aspect ratios are compared by cross-multiplying, which avoids division. For a 1280x720
		// screen, 960x540 gives 1280*540 - 720*960 = 0 and is taken at once, while 640x480 gives
		// 614,400 - 460,800 = 153,600. Otherwise the first size with the smallest difference wins,
		// since only a strictly smaller diff replaces it.
		int minDiff = Integer.MAX_VALUE;
		Point bestPreviewSize = null;
		for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
			int realWidth = size.width;
			int realHeight = size.height;
			int resolution = realWidth * realHeight;
			if (resolution < MIN_PREVIEW_PIXELS
					|| resolution > MAX_PREVIEW_PIXELS) {
				continue;
			}
			int maybeFlippedWidth = isPortrait ? realHeight
					: realWidth;
			int maybeFlippedHeight = isPortrait ? realWidth
					: realHeight;
			// difference between the screen and the preview aspect ratios
			int diff = Math.abs(screenResolution.x * maybeFlippedHeight
					- screenResolution.y * maybeFlippedWidth);
			if (diff == 0) {
				bestPreviewSize = new Point(maybeFlippedWidth, maybeFlippedHeight);
				break;
			}
			if (diff < minDiff) {
				bestPreviewSize = new Point(maybeFlippedWidth,
						maybeFlippedHeight);
				minDiff = diff;
			}
		}

		// If no supported size fits, fall back to the current preview size.
		if (bestPreviewSize == null) {
			Camera.Size defaultSize = parameters.getPreviewSize();
			bestPreviewSize = new Point(defaultSize.width, defaultSize.height);
		}
		return bestPreviewSize;
	}

	/**
	 * Returns the first desired value, in argument order, that the camera supports, so earlier
	 * arguments take priority. It returns null if the supported list is null or nothing matches.
	 */
	private static String findSettableValue(Collection<String> supportedValues,
			String... desiredValues) {

		String result = null;
		if (supportedValues != null) {
			for (String desiredValue : desiredValues) {
				if (supportedValues.contains(desiredValue)) {
					result = desiredValue;
					break;
				}
			}

		}
		return result;
	}

	void setBestPreviewSize() {

		Camera.Parameters parameters = camera.getParameters();
		WindowManager manager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();

		int width = display.getWidth();
		int height = display.getHeight();

		// Keep the screen resolution in landscape order (width >= height)
		if (width < height) {
			int temp = width;
			width = height;
			height = temp;
		}

		// The resolution is stored in landscape order, so a 720x1280 display becomes 1280x720.
		// That is why isPortrait is false and candidate sizes are compared unflipped.
		screenResolution = new Point(width, height);

		boolean isPortrait = false;

		cameraResolution = findBestPreviewSizeValue(parameters,
				screenResolution, isPortrait);

	}

	void setTorch(boolean newSetting) {
		Camera.Parameters parameters = camera.getParameters();
		String flashMode;
		if (newSetting) {
			flashMode = findSettableValue(parameters.getSupportedFlashModes(),
					Camera.Parameters.FLASH_MODE_TORCH,
					Camera.Parameters.FLASH_MODE_ON);
		} else {
			flashMode = findSettableValue(parameters.getSupportedFlashModes(),
					Camera.Parameters.FLASH_MODE_OFF);
		}
		// With no matching mode the flash setting is left as it was, but the parameters are still
		// written back.
		if (flashMode != null) {
			parameters.setFlashMode(flashMode);
		}

		camera.setParameters(parameters);

	}

	void setDesiredCameraParameters() {

		Camera.Parameters parameters = camera.getParameters();

		if (parameters == null) {
			return;
		}

		setTorch(false);

		String focusMode = null;

		// Auto focus is preferred and macro is the fallback; if neither is supported, the focus
		// mode is left unchanged.
		focusMode = findSettableValue(parameters.getSupportedFocusModes(),
				Camera.Parameters.FOCUS_MODE_AUTO,
				Camera.Parameters.FOCUS_MODE_MACRO);

		if (focusMode != null) {
			parameters.setFocusMode(focusMode);
		}

		parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
		camera.setParameters(parameters);

	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		try {

			// The preview must be stopped before its size changes, so a running one is halted
			// first. previewing is only set once startPreview has succeeded.
			if (previewing) {
				camera.stopPreview();
			}
			setDesiredCameraParameters();

			if (screenOrientation == SCREEN_ORIENTATION_LANDSCAPE) {
				camera.setDisplayOrientation(0);
			} else {
				camera.setDisplayOrientation(90);
			}

			camera.setPreviewDisplay(holder);

			camera.startPreview();

			previewing = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@SuppressLint("NewApi")
	public void surfaceCreated(SurfaceHolder holder) {

		try {

			// A camera still held from an earlier surface is released first, since the device
			// can't be opened again while it is held. Each step has its own catch, so one failure
			// doesn't skip the rest.
			if (camera != null) {
				try {
					camera.stopPreview();
				} catch (Exception e) {
				}
				try {
					camera.release();
				} catch (Exception e) {
				}
				camera = null;
			}

			camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);

			camera.setPreviewDisplay(holder);

			setBestPreviewSize();

		} catch (Exception e) {
			e.printStackTrace();
			// On any failure the camera is stopped, released and cleared so it isn't left held,
			// and camera stays null for later callbacks.
			try {
				if (camera != null) {
					try {
						camera.stopPreview();
					} catch (Exception e_ignore) {
					}
					try {
						camera.release();
					} catch (Exception e_ignore) {
					}
					camera = null;
				}
			} catch (Exception e_1) {
			}
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {

		try {

			// Releasing here frees the camera once the surface is gone, and setting it to null
			// lets surfaceCreated open it afresh.
			if (camera != null) {

				try {
					camera.stopPreview();
				} catch (Exception e) {
				}
				try {
					camera.release();
				} catch (Exception e) {
				}
				camera = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
