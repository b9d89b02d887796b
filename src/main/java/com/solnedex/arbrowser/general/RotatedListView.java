/*
 * Draws a ListView turned by a fixed angle about its centre and maps each touch back through the
 * opposite turn, so a tap lands on the row drawn under the finger. The constructor sets the angle
 * once. dispatchDraw turns the canvas before the children are painted. dispatchTouchEvent uses
 * rotatePoint to undo the turn and then hands a rebuilt event to the normal list handling.
 */
package com.solnedex.arbrowser.general;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.ListView;

//A class handle the class used for rotating the listview
class RotatedListView extends ListView {

	/**
	 * Angle in degrees. Positive values turn the drawing clockwise on screen, and touches are
	 * mapped with the negated value.
	 */
	int rotation;
	
	public RotatedListView(Context context,int degree){
		
		super(context);
		rotation=degree;
	}
	
	//rotate a point around the center of the view
	protected void rotatePoint(float[] point, float theta) {
		
		float xPrime;
		float yPrime;
		float x = point[0];
		float y = point[1];
		// Integer halves, so for an odd width or height the centre rounds down by half a pixel.
		int width=getWidth()/2;
		int height=getHeight()/2;
		
		// Standard 2D rotation about the view centre. In a 100x100 view, turning (100,50) by 90
		// gives dx=50 and dy=0, which maps to (50,100).
		double rotationInRadian=(float) (theta * Math.PI / 180.0);
		
		float sinTheta = (float) Math.sin(rotationInRadian);
		float cosTheta = (float) Math.cos(rotationInRadian);
		
		float dx = x - width;
		float dy = y - height;
		
		xPrime = dx * cosTheta - dy * sinTheta;
		yPrime = dx * sinTheta + dy * cosTheta;

		xPrime += width;
		yPrime += height;

		point[0] = xPrime;
		point[1] = yPrime;
	}
	
	@Override
	public void dispatchDraw(Canvas canvas) {
		
		canvas.rotate(rotation, getWidth() / 2, getHeight() / 2);
		super.dispatchDraw(canvas); 
    }
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// Only the first pointer's coordinates are read and mapped.
		float inputPoints[] = { ev.getX(), ev.getY() };
		
		rotatePoint(inputPoints, -rotation);
		
		// The rebuilt event keeps the original times, action, pressure and meta state, and carries
		// the single mapped position.
		ev = MotionEvent.obtain(ev.getDownTime(), ev.getEventTime(),ev.getAction(), inputPoints[0], inputPoints[1],
				ev.getPressure(), ev.getSize(), ev.getMetaState(),ev.getXPrecision(), ev.getYPrecision(), ev.getDeviceId(),
				ev.getEdgeFlags());
		
		return super.dispatchTouchEvent(ev);
	}
		
}
