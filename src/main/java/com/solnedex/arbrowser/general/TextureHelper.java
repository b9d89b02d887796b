package com.solnedex.arbrowser.general;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * Turns bitmaps into OpenGL ES 2.0 textures.
 */
class TextureHelper {

	/**
	 * Loads the bitmap into a new texture and answers its handle, or -1 when there is no bitmap.
	 */
	public static int loadTextureFromBitmap(Context context, Bitmap bitmap) {
		if (bitmap == null) {
			return -1;
		}
		final int[] handle = new int[1];
		GLES20.glGenTextures(1, handle, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, handle[0]);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		return handle[0];
	}
}
