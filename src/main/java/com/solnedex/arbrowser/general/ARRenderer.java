package com.solnedex.arbrowser.general;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Message;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the POIs over the camera (GL ES 2.0 on a translucent surface), each as a textured quad
 * seen through the device's rotation. The POI at the screen's centre is selected (the label
 * handler gets its index in arg1, -1 for none) and a touched POI is picked (the popup handler gets
 * its index in arg2); with custom selection or picking on, the user's handler gets them instead.
 */
class ARRenderer implements GLSurfaceView.Renderer {

	/** How far from a POI's centre (in normalised screen units) still counts as on it. */
	static final float HIT_RADIUS = 0.25f;

	private static final String VERTEX_SHADER =
			"uniform mat4 u_MVPMatrix;" +
			"attribute vec4 a_Position;" +
			"attribute vec4 a_Color;" +
			"attribute vec2 a_TexCoordinate;" +
			"varying vec4 v_Color;" +
			"varying vec2 v_TexCoordinate;" +
			"void main() {" +
			"  v_Color = a_Color;" +
			"  v_TexCoordinate = a_TexCoordinate;" +
			"  gl_Position = u_MVPMatrix * a_Position;" +
			"}";
	private static final String FRAGMENT_SHADER =
			"precision mediump float;" +
			"uniform sampler2D u_Texture;" +
			"varying vec4 v_Color;" +
			"varying vec2 v_TexCoordinate;" +
			"void main() {" +
			"  gl_FragColor = v_Color * texture2D(u_Texture, v_TexCoordinate);" +
			"}";
	private static final float[] QUAD = {-0.5f, -0.5f, 0f, 0.5f, -0.5f, 0f, -0.5f, 0.5f, 0f, 0.5f, 0.5f, 0f};
	private static final float[] TEXTURE = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

	private final SensorDataManager sensorDataManager;
	private final POIManager poiManager;
	private final Handler labelHandler;
	private final Handler popupHandler;
	private final Handler userHandler;
	private final FloatBuffer quad = floats(QUAD);
	private final FloatBuffer texture = floats(TEXTURE);

	private final float[] projectionMatrix = new float[16];
	private final float[] viewMatrix = new float[16];
	private boolean isSelectionEnabled;
	private boolean isPickingEnabled;
	private boolean isCustomSelectionEnabled;
	private boolean isCustomPickingEnabled;
	private int program;
	private int selected = -1;
	private int width;
	private int height;

	ARRenderer(Context context, SensorDataManager sensorDataManager, POIManager poiManager, Handler labelHandler,
			Handler popupHandler, Handler userHandler, boolean isTablet) {
		this.sensorDataManager = sensorDataManager;
		this.poiManager = poiManager;
		this.labelHandler = labelHandler;
		this.popupHandler = popupHandler;
		this.userHandler = userHandler;
		Matrix.setIdentityM(projectionMatrix, 0);
		Matrix.setIdentityM(viewMatrix, 0);
	}

	private static FloatBuffer floats(float[] values) {
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(values).position(0);
		return buffer;
	}

	void setRenderFlags(boolean isSelectionEnabled, boolean isPickingEnabled, boolean isCustomSelectionEnabled,
			boolean isCustomPickingEnabled) {
		this.isSelectionEnabled = isSelectionEnabled;
		this.isPickingEnabled = isPickingEnabled;
		this.isCustomSelectionEnabled = isCustomSelectionEnabled;
		this.isCustomPickingEnabled = isCustomPickingEnabled;
	}

	@Override
	public void onSurfaceCreated(GL10 unused, EGLConfig config) {
		// cleared to transparent, so the camera shows through
		GLES20.glClearColor(0f, 0f, 0f, 0f);
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
		GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
		GLES20.glBindAttribLocation(program, 0, "a_Position");
		GLES20.glBindAttribLocation(program, 1, "a_Color");
		GLES20.glBindAttribLocation(program, 2, "a_TexCoordinate");
		GLES20.glLinkProgram(program);
		// a new surface has no textures: they are made again
		poiManager.initiatePoiArrayListForRendering();
	}

	private static int shader(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		return shader;
	}

	@Override
	public void onSurfaceChanged(GL10 unused, int width, int height) {
		GLES20.glViewport(0, 0, width, height);
		synchronized (this) {
			this.width = width;
			this.height = height;
			Matrix.perspectiveM(projectionMatrix, 0, 45f, (float) width / height, 0.1f, 100f);
		}
	}

	@Override
	public void onDrawFrame(GL10 unused) {
		if (poiManager.isToRefresh()) {
			poiManager.initiatePoiArrayListForRendering();
		}
		synchronized (this) {
			System.arraycopy(sensorDataManager.getCurrentRotationMatrix(), 0, viewMatrix, 0, 16);
		}
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		GLES20.glUseProgram(program);

		ArrayList<POI> pois = poiManager.getPoisToGLRender();
		float[] mvp = new float[16];
		for (int i = 0; i < pois.size(); i++) {
			POI poi = pois.get(i);
			if (poi.textureId == -1) {
				continue;
			}
			mvp(poi, mvp);
			GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "u_MVPMatrix"), 1, false, mvp, 0);
			GLES20.glVertexAttribPointer(0, 3, GLES20.GL_FLOAT, false, 0, quad);
			GLES20.glEnableVertexAttribArray(0);
			GLES20.glVertexAttribPointer(1, 4, GLES20.GL_FLOAT, false, 0, i == selected ? poi.selectedColorBuffer : poi.notSelectedColorBuffer);
			GLES20.glEnableVertexAttribArray(1);
			GLES20.glVertexAttribPointer(2, 2, GLES20.GL_FLOAT, false, 0, texture);
			GLES20.glEnableVertexAttribArray(2);
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, poi.textureId);
			GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "u_Texture"), 0);
			GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		}

		if (isSelectionEnabled || isCustomSelectionEnabled) {
			int inView = poiAt(0f, 0f);
			poiManager.setPoiInView(inView != -1);
			poiManager.setPoiNumInView(inView);
			// a new list is told again, even when the same index stays in view
			if (inView != selected || poiManager.isPoisListUpdated()) {
				Message message = Message.obtain();
				message.arg1 = inView;
				(isCustomSelectionEnabled && userHandler != null ? userHandler : labelHandler).sendMessage(message);
			}
			selected = inView;
		}
		poiManager.setPoiListUpdated(false);
	}

	/** The touched POI, if any, goes to the popup handler (or the user's). */
	void handleTouch(float x, float y) {
		if (!isPickingEnabled && !isCustomPickingEnabled) {
			return;
		}
		int picked = width == 0 ? -1 : poiAt(2f * x / width - 1f, 1f - 2f * y / height);
		if (picked != -1) {
			Message message = Message.obtain();
			message.arg2 = picked;
			(isCustomPickingEnabled && userHandler != null ? userHandler : popupHandler).sendMessage(message);
		}
	}

	private synchronized void mvp(POI poi, float[] mvp) {
		float[] viewModel = new float[16];
		Matrix.multiplyMM(viewModel, 0, viewMatrix, 0, poi.modelMatrix, 0);
		Matrix.multiplyMM(mvp, 0, projectionMatrix, 0, viewModel, 0);
	}

	/**
	 * The index of the POI in front whose centre is nearest the point (normalised screen units,
	 * -1 to 1), within HIT_RADIUS; -1 for none.
	 */
	int poiAt(float x, float y) {
		ArrayList<POI> pois = poiManager.getPoisToGLRender();
		float[] mvp = new float[16];
		float[] centre = new float[4];
		int found = -1;
		float nearest = HIT_RADIUS;
		for (int i = 0; i < pois.size(); i++) {
			if (pois.get(i).textureId == -1) {
				continue; // not drawn
			}
			mvp(pois.get(i), mvp);
			Matrix.multiplyMV(centre, 0, mvp, 0, new float[] {0f, 0f, 0f, 1f}, 0);
			if (centre[3] <= 0f) {
				continue; // behind the viewer
			}
			float distance = (float) Math.hypot(centre[0] / centre[3] - x, centre[1] / centre[3] - y);
			if (distance <= nearest) {
				nearest = distance;
				found = i;
			}
		}
		return found;
	}
}
