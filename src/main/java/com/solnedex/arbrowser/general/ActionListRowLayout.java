/*
 * Builds one action-list row: a horizontal, vertically centred LinearLayout holding a fixed-size
 * square icon followed by a bold white title that fills the rest of the width. Sizes arrive as sp
 * and dp and are converted once, in the constructor, to whole pixels for the current display.
 */
package com.solnedex.arbrowser.general;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class ActionListRowLayout extends LinearLayout {

    private Context mContext;
    private ImageView mIcon;
    private TextView mTitle;

    
    public ActionListRowLayout(Context context, int textSize, int iconSize) 
    {
            super(context);
            mContext = context;

            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);

            mIcon = new ImageView(context);

            mTitle = new TextView(context);
            mTitle.setTextColor(Color.WHITE);
            // The sp size is converted and rounded here, then applied as raw pixels. For example,
            // 10 sp with a scaled density of 1.5 gives 15 px.
            mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, SpToPixels(textSize));
            mTitle.setTypeface(null, Typeface.BOLD);

            // Both sides use the same dp value, so the icon box is square. At density 1.5, 16 dp
            // gives 24 by 24 px, with 10 dp before the icon and 5 dp above and below it.
            LinearLayout.LayoutParams iconLayoutParameters = new LinearLayout.LayoutParams(
                            (int)dpiToPixels(iconSize), (int)dpiToPixels(iconSize));
			iconLayoutParameters.setMargins((int)dpiToPixels(10),
					(int)dpiToPixels(5), 0, (int)dpiToPixels(5));
    		this.addView(mIcon, iconLayoutParameters);

    		LinearLayout.LayoutParams textLayoutParameters = new LinearLayout.LayoutParams(
                            LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            textLayoutParameters.setMargins((int)dpiToPixels(10), (int)dpiToPixels(5), 0, (int)dpiToPixels(5));
    		this.addView(mTitle, textLayoutParameters);

    	}

    // Just scaling functions //   

   private float SpToPixels(float sp)
   {
       float DialogTextSize = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, mContext.getResources().getDisplayMetrics()));
               return  DialogTextSize;
   }

   private float dpiToPixels(float mdpi)
   {
   	    
       return  Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mdpi, mContext.getResources().getDisplayMetrics()));
   }

    public void setIcon(Drawable icon) 
    {
            // As a background, the drawable is stretched to fill the fixed icon box. A null
            // drawable leaves the box empty.
            mIcon.setBackgroundDrawable(icon);
    }

    public void setTitle(String title) 
    {
    	mTitle.setText(title);
    }

   
}
