/*
 * Draws a TextView turned by 90 degrees and swaps width and height in measurement, so the text
 * runs vertically. The XML constructor picks the direction from gravity: with bottom vertical
 * gravity it turns counter-clockwise and switches the gravity to top; otherwise it turns
 * clockwise. onMeasure measures with the specs swapped, and onDraw turns the canvas before drawing
 * the layout.
 */
package com.solnedex.arbrowser.general;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

class VerticalTextView extends TextView {
	
	   boolean rotateClockwise=false;
		
		public VerticalTextView(Context context, AttributeSet attributes) {
			super(context, attributes);
			final int gravity = getGravity();
			if (Gravity.isVertical(gravity) && (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
				setGravity((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.TOP);
				rotateClockwise=false;
			} else {
				rotateClockwise=true;
			}
		}
		
		public VerticalTextView(Context context, boolean rotateClockwise) {
			super(context);
			this.rotateClockwise=rotateClockwise;
			
		}
		
		@Override protected void onDraw(Canvas canvas) {
			
			TextPaint textPaint=getPaint();
			
			textPaint.setColor(getCurrentTextColor());
			textPaint.drawableState = getDrawableState();

			// save and restore keep the turn local to this draw. Clockwise puts the layout origin
			// at the top-right so text runs downward; counter-clockwise puts it at the bottom-left
			// so text runs upward.
			canvas.save();
			if (rotateClockwise) {
				canvas.translate(getWidth(), 0);
				canvas.rotate(90);
			} else {
				canvas.translate(0, getHeight());
				canvas.rotate(-90);
			}
			
			// Any exception while drawing the layout is ignored, leaving the view blank for that
			// frame.
			try{
				getLayout().draw(canvas);
			}catch(Exception e){
			}
			canvas.restore();
		}
		
		@Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// The parent's specs are passed swapped, then the result is swapped back. Text needing
			// 200x40 reports 40x200.
			super.onMeasure(heightMeasureSpec, widthMeasureSpec);
			setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
		}
}
