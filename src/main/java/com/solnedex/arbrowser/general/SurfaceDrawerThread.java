package com.solnedex.arbrowser.general;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

//A class for  surface view drawing in an independent thread
final class SurfaceDrawerThread extends Thread {
		
		private SurfaceHolder surfaceHolder;
		private RadarRenderer radarRenderer;
		/**
		 * Must be set true before start(), or run() returns at once; false ends the loop after the
		 * current frame.
		 */
		private volatile boolean run = false;
		
	//Constructer for initialiazing the class variables
		public SurfaceDrawerThread(	SurfaceHolder surfaceHolder,
									RadarRenderer radarRenderer) {
			
			this.surfaceHolder = surfaceHolder;
			this.radarRenderer = radarRenderer;
		}
		
		
		//Run method 
		@Override
		public void run() {
			
			Canvas tCanvas;
			
			while (run) {
				tCanvas = null;
				
				try {
					
					//obtain a new canvas
					tCanvas = surfaceHolder.lockCanvas(null);
					
					// synchronization object in order to allow only one thread at a time
					synchronized (surfaceHolder) {
						
						// When lockCanvas gives null, nothing is drawn and the loop retries
						// without sleeping.
						if (tCanvas != null)
							radarRenderer.onDraw(tCanvas);
					}
					
				} finally {
					// always post the canvas so the surface is not left locked
					if (tCanvas != null) {
						surfaceHolder.unlockCanvasAndPost(tCanvas);
						
						try {
							
							// A 40 ms pause per frame keeps drawing at or below about 25 frames
							// per second.
							Thread.sleep(40);
						
						} catch (InterruptedException e) {
							
						}
					}
				}
			}
		}
		
		//Setter of running condition
		public void setRunning(boolean run) {
			this.run = run;
		}
	}
