package com.solnedex.arbrowser.general;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import java.io.IOException;
import java.io.InputStream;

final class UtilitiesFunctions{
	
	public static float dpiToPixels(Context context,float dp){

		final DisplayMetrics metrics =context.getResources().getDisplayMetrics();

		// The result is rounded to whole pixels. E.g. 10 dp at density 1.5 gives 15.
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dp, metrics));
	}

	//get a bitmap image from the assets folder by file name
	public static Bitmap getImageBitmapFromRawFolder(Context context, String idRes) {
		
		// idRes is a file path inside assets, not a resource id; a missing file is logged and null
		// is returned.
		Bitmap btmp=null;		
	
		InputStream in;
		try {
		
			in = context.getAssets().open(idRes);
			btmp = BitmapFactory.decodeStream(in);
			in.close();		
		
		} catch (IOException e) {
			
		    Log.e("Acme Viewer", "Error Message: " + e.toString());
		}
	
		return btmp ;
    }
	
	//get a drawable image from the assets folder by file name
	public static Drawable getImageDrawableFromRawFolder(Context context, String idRes) {
		
		// Same rule as the bitmap loader: the path is inside assets, and a failure is logged and
		// null is returned.
		Drawable imgDrawable=null;

		InputStream in;
		try {	
	
			in = context.getAssets().open(idRes);
			imgDrawable=Drawable.createFromStream(in, null);
			in.close();
	              
		} catch (IOException e) {

			Log.e("Acme Viewer", "Error Message: " + e.toString());      
		}
        
		return imgDrawable;
    }
	
	//get an rotated drawable image from bitmap according to its rotationAngle
	public static Drawable getRotatedImageFromBitmap(Context context,
			 										 Bitmap oldBitmap,
			 										 int rotationAngle) {
	
		/////rotate the image
		Matrix matrix = new Matrix();
		// The output size is the rotated bounding box, and true turns on filtering. E.g. 100x50
		// rotated 90 degrees gives 50x100.
		matrix.postRotate(rotationAngle);
		// The caller's bitmap is left unrecycled; the caller still owns it.
		Bitmap rotated = Bitmap.createBitmap(oldBitmap, 0, 0, oldBitmap.getWidth(),
											 oldBitmap.getHeight(), 
											 matrix, true);
    
		//return as a drawable
		return new BitmapDrawable(rotated);
	}
			 
	
	public static Drawable getRotatedImageFromID(Context context, int resID,
			 								   int rotation) {
	
		// This source bitmap is created here, so this method recycles it after building the
		// rotated copy.
		Bitmap oldBitmap = BitmapFactory.decodeResource(context.getResources(),
														resID);
    
		/////rotate the image
		Matrix matrix = new Matrix();
		matrix.postRotate(rotation);
		Bitmap rotated = Bitmap.createBitmap(oldBitmap, 0, 0, oldBitmap.getWidth(),
											 oldBitmap.getHeight(), matrix, true);    
    
		//// release memory
		if (rotated != oldBitmap) {
			oldBitmap.recycle();
		}
    
		//return as a drawable
		return new BitmapDrawable(rotated);
	}
     
}
