/*
 * Fetches an image over a URL connection and decodes it into a Bitmap, returning null on any
 * failure. loadBitmapFromUrl opens the stream through downloadImgeFile and decodes it inside
 * try-with-resources, so the stream is closed after decoding.
 */
package com.solnedex.arbrowser.general;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class UrlBitmapLoader{

	//load the image bitmap from a URL
	protected static Bitmap loadBitmapFromUrl(final String imgUrl){
		
		///////retrieve bitmap from imaged file
		Bitmap btmp=null;
		
		// A null stream from a failed download is allowed as a resource and is simply not closed.
		// Any exception leaves btmp null.
		try(InputStream in=downloadImgeFile(imgUrl)){
			
			btmp= BitmapFactory.decodeStream(in) ;	
			
		}catch(Exception e){}
		
		
		// A null result covers a null URL, a connection failure or data that cannot be decoded.
		return btmp;
	}

	//decode the image downscaled so that neither side exceeds the pixel limit
	private static Bitmap getProperSizeBitmap(InputStream in) {
		
		BitmapFactory.Options o=new BitmapFactory.Options();
		int scale=1;
		o.inJustDecodeBounds=true;
		Bitmap btmp=null;
		
		BitmapFactory.decodeStream(in,null,o);
		
		try{
			final int MAX_PIXEL_NUMBER=800;
			
			int canditateScale=(o.outHeight>MAX_PIXEL_NUMBER || 
							    o.outWidth>MAX_PIXEL_NUMBER?
								(int)Math.pow(2,(int) Math.round(
								 Math.log(MAX_PIXEL_NUMBER/(double)Math.max(o.outHeight,
										                           		    o.outWidth))
										  /Math.log(0.5))):scale);
		
			o=new BitmapFactory.Options();
			o.inSampleSize=canditateScale;

			btmp= BitmapFactory.decodeStream(in,null,o);
			in.close();

		}catch(IOException e){}
		
		return btmp;
	}
	
	//download image file from its URL
	private static InputStream downloadImgeFile(String imgUrl){
		
		// A null URL returns at once, without touching the network.
		if (imgUrl ==null){
			
			return null;
		}
		
		InputStream in=null;
		
		try {
		
			URL url = new URL(imgUrl);
			
			// The cast holds for http and https URLs. Other schemes throw here, which the catch
			// below turns into a null result.
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

			urlConnection.setDoInput(true);
			urlConnection.connect();
			
			in = urlConnection.getInputStream();
			
		} catch (Exception e) {
		
			// The failure is printed, and in stays null for the caller.
			e.printStackTrace();
		}
		
		return in;
	}
	
}
