/*
 * Shows a picture full-screen in a translucent dialog with a close button, rotated to match the
 * device orientation code it is given. The constructor loads two image assets, builds the view
 * tree with a size preset, and then fills the picture. The view tree is built in code by
 * initDialogView and stored in the picImage and closeButton fields. Closing happens only through
 * the button: onClick notifies the caller's Handler and then dismisses the dialog.
 */
package com.solnedex.arbrowser.general;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

class PictureActionShowDialog extends Dialog implements Button.OnClickListener
{
	protected Context context;
	
	 private static final int MODE_PORTRAIT = 0;
	 private static final int MODE_LANDSCAPE_LEFT = 1;
	 private static final int MODE_LANDSCAPE_RIGHT = 2;
	
	private Button closeButton;
	
	private ImageView picImage;
	private Drawable picDialogBG;
	private Drawable closeButtonImage;
	private Handler ResumeBotomLabelHandler;

	/**
	 * large chooses the button preset: a 50dp side with 15dp margins, or a 28dp side with 10dp
	 * margins.
	 */
	public PictureActionShowDialog(Context context, Bitmap pic, int orientation, Handler ResumeBotomLabelHandler, boolean large)
    {
		super(context, android.R.style.Theme_Translucent_NoTitleBar); 

		this.context = context;
		this.ResumeBotomLabelHandler = ResumeBotomLabelHandler;
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Both drawables must be loaded before initDialogView runs, because it uses them as
		// backgrounds.
		picDialogBG = UtilitiesFunctions.getImageDrawableFromRawFolder(this.context, "images/picture_dialog_bg.png");
		closeButtonImage = UtilitiesFunctions.getImageDrawableFromRawFolder(this.context, "images/close_button_icon.png");
		
		if(large)
			setContentView(initDialogView(orientation, 50, 15, 15, 15, 15, 15, 15));
		else
			setContentView(initDialogView(orientation, 28, 10, 10, 10, 10, 10, 10));		

		// closeButton is created inside initDialogView, so this call must come after
		// setContentView.
		closeButton.setOnClickListener(this);
		
		// The back key cannot close the dialog, so the Handler message in onClick is the only
		// close path.
		setCancelable(false);
		
		// A null picture leaves the image view empty. Landscape modes rotate a copy by +90 or -90
		// degrees so the image appears upright. An unknown orientation code sets no image.
		if(pic != null)
		{
			if(orientation == MODE_PORTRAIT)
				picImage.setImageBitmap(pic);
			else if(orientation == MODE_LANDSCAPE_LEFT)
				picImage.setImageDrawable(UtilitiesFunctions.getRotatedImageFromBitmap(context, pic, 90));
			else if(orientation == MODE_LANDSCAPE_RIGHT)
				picImage.setImageDrawable(UtilitiesFunctions.getRotatedImageFromBitmap(context, pic, -90));
			else
				return;
		}
	}
	

	
	/**
	 * Converts dp to pixels using the display density and rounds the result. For example, 20dp at
	 * density 1.5 gives 30px.
	 */
	private float dpiToPixels(float dpiValue)
	{
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpiValue, context.getResources().getDisplayMetrics()));
	}
	
	
	
	/**
	 * Layout: a frame inset 20dp on each side, a picture centred in it with 10dp margins, and a
	 * square close button. An orientation code outside the three modes adds no alignment rules, so
	 * the button keeps RelativeLayout's default top-left position.
	 */
	private RelativeLayout initDialogView(int orientation, int buttonSideLength, int buttonPaddingTopValue, int buttonPaddingRightValue, int buttonPaddingBottomValue, int buttonPaddingLeftValue, int contentPaddingTopBottomValue, int contentPaddingLeftRightValue)
    {
		RelativeLayout rootLayout = new RelativeLayout(context);
		rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		RelativeLayout picRL = new RelativeLayout(context);
		RelativeLayout.LayoutParams picRLparams = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		picRLparams.setMargins((int)dpiToPixels(20), (int)dpiToPixels(20), (int)dpiToPixels(20), (int)dpiToPixels(20));
		picRL.setLayoutParams(picRLparams);
		picRL.setBackgroundDrawable(picDialogBG);
		rootLayout.addView(picRL);
		
		
		picImage = new ImageView(context);	
		RelativeLayout.LayoutParams paramsPic = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		paramsPic.setMargins((int)dpiToPixels(10), (int)dpiToPixels(10), (int)dpiToPixels(10), (int)dpiToPixels(10));
		paramsPic.addRule(RelativeLayout.CENTER_IN_PARENT);
		picImage.setLayoutParams(paramsPic);
		picRL.addView(picImage);
		
		closeButton = new Button(context);
		RelativeLayout.LayoutParams paramsCloseButton = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams((int)dpiToPixels(buttonSideLength), (int)dpiToPixels(buttonSideLength)));
		closeButton.setBackgroundDrawable(closeButtonImage);
		 
		// The button goes to the corner that is visually top-right for each orientation: top-right
		// in portrait, bottom-right for landscape-left, top-left for landscape-right.
		if(orientation == MODE_PORTRAIT)
		{
			paramsCloseButton.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			paramsCloseButton.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			paramsCloseButton.setMargins(0, (int)dpiToPixels(buttonPaddingTopValue), (int)dpiToPixels(buttonPaddingTopValue), 0);
		}
		else if(orientation == MODE_LANDSCAPE_LEFT)
		{
			paramsCloseButton.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			paramsCloseButton.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			paramsCloseButton.setMargins(0, 0, (int)dpiToPixels(buttonPaddingBottomValue), (int)dpiToPixels(buttonPaddingBottomValue));
		}	
		else if(orientation == MODE_LANDSCAPE_RIGHT)
		{
			paramsCloseButton.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			paramsCloseButton.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			paramsCloseButton.setMargins((int)dpiToPixels(contentPaddingTopBottomValue), (int)dpiToPixels(contentPaddingTopBottomValue), 0, 0);
		}
		
		closeButton.setLayoutParams(paramsCloseButton);
		picRL.addView(closeButton);
		
        return rootLayout;
    }
	
	
	
	@Override
	public void onClick(View view) 
	{
		if(view == closeButton)
		{
			// Sends message 0 before dismissing, so the caller is told about the close even though
			// the dialog disappears right after.
			ResumeBotomLabelHandler.sendEmptyMessage(0);
			dismiss(); 
		}
	}
}
