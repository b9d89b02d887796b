/*
 * Builds a small label and a larger popup for a selected POI and shows them over a FrameLayout,
 * with a separate view tree for each of three orientation modes (portrait, landscape-left,
 * landscape-right). The constructor creates every view once, with tablet or non-tablet sizes, and
 * sets up their click listeners. After that, showBottomLabel, showPopup and refreshForOrientation
 * attach, detach and refill those trees in the container. Shared fields link the steps:
 * currentOrientationMode picks the tree each call touches, isBottomLabelShowing and isPopupShowing
 * record what is attached, and the per-orientation animation states record whether each label is
 * slid in or out. Tapping an entry in a popup's action list hands that entry to an ActionManager;
 * some of its calls receive handlers that later re-enable the label or resume the caller.
 */
package com.solnedex.arbrowser.general;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Package-private, so callers in this package build it with the container, a POIManager and a
 * handler, then feed it POI indexes and orientation changes. Every method works on Android views,
 * so, as the platform requires, calls belong on the thread that owns the container's views.
 */
class PopupLabelManager {

	// Global Static Fields
	public static int POPUP_ORIENTATION_ALL = 3;

	/**
	 * Initial text colors given to the label and popup text views when they are built. Later,
	 * updateLabelInfo and showPopup use Color.WHITE instead when a POI supplies no color.
	 */
	private static final int LABEL_DESCRIPTION_DEFOULT_TEXT_COLOR = -1;
	private static final int LABEL_TITLE_DEFOULT_TEXT_COLOR = -1;

	/**
	 * Non-tablet text sizes in sp. SpToPixels turns them into pixels before setTextSize, which is
	 * why every text size call in this class passes COMPLEX_UNIT_PX.
	 */
	private static final int LABEL_DESCRIPTION_DEFOULT_TEXT_SIZE = 8;
	private static final int LABEL_TITLE_DEFOULT_TEXT_SIZE = 10;

	/**
	 * Tablet text sizes in sp. The constructor copies them into label_Title_Default_Size and
	 * label_Description_Default_Size before any view is built, so the tablet text views start at
	 * these sizes.
	 */
	private static final int LABEL_DESCRIPTION_DEFOULT_TEXT_SIZE_TABLET = 17;
	private static final int LABEL_TITLE_DEFOULT_TEXT_SIZE_TABLET = 20;

	/**
	 * Orientation modes. They are stored in currentOrientationMode and passed to hideBottomLabel,
	 * removeCurrentPopup and the show helpers. Each of those methods tests the mode with an
	 * if-else chain, so any other value falls through without touching a view.
	 */
	private static final int MODE_PORTRAIT = 0;
	private static final int MODE_LANDSCAPE_LEFT = 1;
	private static final int MODE_LANDSCAPE_RIGHT = 2;

	/**
	 * Length in milliseconds of every slide animation built in initAnimations.
	 */
	private static final int LABEL_ANIMATION_DURATION = 200;

	/**
	 * Slide state of one label. UP means the label is at its laid-out place and its arrow and text
	 * area respond. DOWN means animateButtomLabelDOWN has slid it out and disabled those two
	 * controls.
	 */
	private static final int LABEL_ANIMATION_STATE_UP = 1;
	private static final int LABEL_ANIMATION_STATE_DOWN = 0;

	// Global Dynamic Fields
	private FrameLayout ARcontainerLayout;
	/**
	 * Context used for every view created here and for the dp and sp conversions, so it must be
	 * assigned before any init method runs.
	 */
	private Context mContext = null;
	/**
	 * Source of POI objects by index. The label and popup keep no POI of their own; they look it
	 * up again on each show, click or action.
	 */
	private POIManager poiManager = null;
	/**
	 * Current default text sizes in sp. They start at the non-tablet values and are raised to the
	 * tablet values in the constructor. updateLabelInfo and showPopup fall back to them when a
	 * POI's size is -1.
	 */
	private int label_Title_Default_Size = LABEL_TITLE_DEFOULT_TEXT_SIZE;
	private int label_Description_Default_Size = LABEL_DESCRIPTION_DEFOULT_TEXT_SIZE;
	/**
	 * Handler supplied by the caller; it is only handed on, unchanged, to the video action.
	 */
	private Handler ResumeARhandler = null;
	/**
	 * Created at the end of the constructor. Any message reaching it sets isLabelAlowed back to
	 * true, lifting the block that the audio and picture actions put on showBottomLabel.
	 */
	private Handler ResumeBotomLabelHandler = null;
	/**
	 * Background images, read once in the constructor. The landscape label image and the landscape
	 * popup image are each shared by the left and right trees.
	 */
	private Drawable popupPortrait_BG = null;
	private Drawable popupLandscape_BG = null;
	private Drawable labelPortrait_BG = null;
	private Drawable labelLandscape_BG = null;
	/**
	 * Each arrow image is kept both as a drawable, for the portrait button, and as a bitmap. The
	 * landscape buttons need rotated copies, which getRotatedImageFromBitmap makes from the bitmap
	 * each time their icon changes.
	 */
	private Drawable arrowDownDrawable = null;
	private Bitmap arrowDownBitmap = null;
	private Drawable arrowUPDrawable = null;
	private Bitmap arrowUPBitmap = null;
	/**
	 * Shared close-button image, set as the background of all three popup close buttons.
	 */
	private Drawable closeButtonIcon = null;
	/**
	 * Kept as a bitmap so each label can use its own version: unrotated in portrait, turned 90
	 * degrees for landscape-left and -90 degrees for landscape-right.
	 */
	private Bitmap infoIcon = null;
	/**
	 * Slide animations built once by initAnimations and reused every time their label moves.
	 */
	private Animation popupPortraitAnimationUp, popupPortraitAnimationDown,
			popupLandscapeLeftAnimationUp, popupLandscapeLeftAnimationDown,
			popupLandscapeRightAnimationUp, popupLandscapeRightAnimationDown;
	/**
	 * Label boxes that slide. Each sits inside its matching labelParent view, and that parent is
	 * what actually gets added to and removed from the container.
	 */
	private RelativeLayout labelPortrait, labelLandscapeLeft,
			labelLandscapeRight;
	/**
	 * Full-size popup parents. showCorrectOrientationPopup adds them to the container and
	 * removeCurrentPopup removes them.
	 */
	private RelativeLayout popupParentPortrait, popupParentLandscapeLeft,
			popupParentLandscapeRight;
	/**
	 * Image views for icons, logos and info markers, one set per label and per popup.
	 * updateLabelInfo and showPopup replace their backgrounds for each POI.
	 */
	private ImageView poiLabelIconPort, poiPopupIconPortrait,
			poiPopupIconLandscapeLeft, poiPopupIconLandscapeRight,
			poiPopupIconLOGO, poiPopupIconLOGOleft, poiPopupIconLOGOright,
			poiLabelIconLOGO, poiLabelIconLOGOLandscapeRight,
			poiLabelIconLOGOLandscapeLeft, infoIconPortrait,
			poiLabelIconLandscapeLeft, poiLabelIconLandscapeRight,
			infoIconLandscapeL, infoIconLandscapeR;
	/**
	 * The arrow buttons collapse a label, the transparent buttons restore it, and the close
	 * buttons remove the popup. Each handler acts on the mode current at tap time.
	 */
	private Button arrowLableButtonPortrait, arrowLableButtonLandscapeLeft,
			arrowLableButtonLandscapeRight, invisibleLableButtonPortrait,
			invisibleLableButtonLandscapeLeft,
			invisibleLableButtonLandscapeRight, closepopupButtonPortrait,
			closepopupButtonLandscapeLeft, closepopupButtonLandscapeRight;
	/**
	 * One list view per orientation. All three get the same actionListAdapter, so filling
	 * actionList once in showPopup serves whichever popup is attached.
	 */
	private ListView actionListPortrait;
	private RotatedListView actionListLandscapeLeft, actionListLandscapeRight;
	/**
	 * Action entries of the POI last shown in a popup. showPopup clears and refills this list in
	 * place, and startAction reads it by the position of the tapped list row.
	 */
	private ArrayList<POIaction> actionList = new ArrayList<POIaction>();
	private TextView descritpionPort, LabelTitlePort, popupTitlePortrait,
			popupDescritpionPortrait;

	/**
	 * The landscape texts use VerticalTextView, created with true for the left trees and false for
	 * the right trees.
	 */
	private VerticalTextView LabelTitleLandscapeLeft,
			descritpionLandscapeLeft, popupTitlePortLandscapeLeft,
			popupDescritpionLandscapeLeft, LabelTitleLandscapeRight,
			descritpionLandscapeRight, popupTitlePortLandscapeRight,
			popupDescritpionLandscapeRight;
	/**
	 * Invisible areas over the label text; tapping them opens the popup. animateButtomLabelDOWN
	 * disables them while the label is slid out.
	 */
	private LinearLayout lableTouchLayoutPortrait,
			lableTouchLayoutLandscapeLeft, lableTouchLayoutLandscapeRight;
	/**
	 * Chooses which of the three trees every show, hide, update and animate call touches. Methods
	 * read it through the synchronized getOrientation and write it through
	 * setCurrentOrientationMode.
	 */
	private int currentOrientationMode = PopupLabelManager.MODE_PORTRAIT;
	private int labelPortrait_animation_State = LABEL_ANIMATION_STATE_UP;
	private int labelLandscapeLeft_animation_State = LABEL_ANIMATION_STATE_UP;
	private int labelLandscapeRight_animation_State = LABEL_ANIMATION_STATE_UP;
	/**
	 * Direction of the last slide applied in any orientation. refreshForOrientation replays it on
	 * the new orientation's label, so a collapsed label stays collapsed after a rotation.
	 */
	private int global_animation_State = LABEL_ANIMATION_STATE_UP;
	/**
	 * True while a label parent is counted as attached. showBottomLabel,
	 * showCorrectOrientationLabel and refreshForOrientation branch on it; hideBottomLabel and
	 * resetDisplayState clear it.
	 */
	private boolean isBottomLabelShowing = false;
	private boolean isPopupShowing = false;
	/**
	 * POI index behind the label and behind the popup; -1 means none was picked. The label index
	 * feeds the label's tap handler. The popup index feeds refreshForOrientation and the Facebook
	 * and map actions.
	 */
	private int lastPickedLabelIndex = -1;
	private int lastPickedPopupIndex = -1;
	private ActionManager actionManager = null;
	private ActionListAdapter actionListAdapter = null;
	/**
	 * Mode in which the popup, or the label, was last attached. It is compared with the requested
	 * mode to decide whether a detach and re-attach is needed.
	 */
	private int popupOrientation = 0;
	private int labelOrientation = 0;
	/**
	 * Cleared by the audio and picture actions and set again by ResumeBotomLabelHandler. While it
	 * is false, showBottomLabel does nothing at all, including its hide path.
	 */
	private boolean isLabelAlowed = true;
	/**
	 * Set through setBottomLabelClickable. When false, taps on the label text area are ignored,
	 * but the arrow and transparent buttons still work.
	 */
	private boolean isBottomLabel_Clickble = true;
	/**
	 * Label parents that are added to the container. Each fills the container so the label box
	 * inside can be aligned to a screen edge.
	 */
	private RelativeLayout labelParentPortrait = null;
	private RelativeLayout labelParentLandscapeLeft = null;
	private RelativeLayout labelParentLandscapeRight = null;
	/**
	 * Chooses the tablet sizes in the constructor and a separate replay path in
	 * refreshForOrientation.
	 */
	private boolean isTablet=false;

	/**
	 * Converts a dp value to pixels for the display density and rounds it. For example, 100 dp at
	 * density 1.5 becomes 150.0. The result is still a float, so callers cast it to int for sizes
	 * and margins.
	 */
	private float dpiToPixels(float number) {
		Resources r = mContext.getResources();
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				number, r.getDisplayMetrics());
		return Math.round(px);
	}

	/**
	 * Works like dpiToPixels but for sp, which also follows the user's font scale. For example, 10
	 * sp at a scaled density of 2.0 gives 20.0. Callers pass that value with COMPLEX_UNIT_PX so it
	 * is not scaled a second time.
	 */
	private float SpToPixels(float number) {
		Resources r = mContext.getResources();
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
				number, r.getDisplayMetrics());
		return Math.round(px);
	}

	/**
	 * Builds every view for all three orientations up front, so later calls only attach, detach
	 * and refill them. The mode argument is stored unless it equals POPUP_ORIENTATION_ALL. Call
	 * order matters: the adapter must exist before the popup init methods call setAdapter, and the
	 * label and popup init methods create the views that the later listener methods wire.
	 * initPortraitLabel must also run before initLandscapeLabelRight, which sets the portrait info
	 * icon's image.
	 */
	public PopupLabelManager(FrameLayout container_layout, Context context,
			POIManager manager, Handler ResumeARhandler,
			int currentOrientation,boolean isTablet) {
		//*************************************************
		// Initialize the Popup Label Manager
		//*************************************************
		// 1- assign reference to the global fields
		this.ARcontainerLayout = container_layout;
		this.poiManager = manager;
		this.mContext = context;
		this.ResumeARhandler = ResumeARhandler;
		this.isTablet=isTablet;
		
		
		
		// 2-set up the current orientation mode
		if (currentOrientation != POPUP_ORIENTATION_ALL)
			currentOrientationMode = currentOrientation;

		// 3-create a new instance of the ActionManager class
		this.actionManager = new ActionManager(mContext,isTablet);

		// 4- load some icons and images
		this.arrowDownDrawable = UtilitiesFunctions
				.getImageDrawableFromRawFolder(mContext,
						"images/arrow_down.png");

		// Images are read by path from the raw folder. The arrow images are read twice, once as a
		// drawable and once as a bitmap, because the two forms serve different buttons.
		this.arrowDownBitmap = UtilitiesFunctions
				.getImageBitmapFromRawFolder(mContext, "images/arrow_down.png");

		this.arrowUPDrawable = UtilitiesFunctions.getImageDrawableFromRawFolder(
				mContext, "images/arrow_up.png");

		this.arrowUPBitmap = UtilitiesFunctions.getImageBitmapFromRawFolder(
				mContext, "images/arrow_up.png");

		// Backgrounds must be loaded before the init calls below, because those calls assign them
		// to the new views and do not reload them later.
		this.labelPortrait_BG = UtilitiesFunctions
				.getImageDrawableFromRawFolder(mContext, "images/portrait_label_bg.png");

		this.labelLandscape_BG = UtilitiesFunctions
				.getImageDrawableFromRawFolder(mContext,
						"images/landscape_label_bg.png");
		
		this.popupPortrait_BG = UtilitiesFunctions
				.getImageDrawableFromRawFolder(mContext,
						"images/portrait_popup_bg.png");

		this.popupLandscape_BG = UtilitiesFunctions
				.getImageDrawableFromRawFolder(mContext,
						"images/landscape_popup_bg.png");

		this.closeButtonIcon = UtilitiesFunctions
				.getImageDrawableFromRawFolder(mContext,
						"images/close_button_icon.png");

		// The info icon is read only as a bitmap; each label wraps or rotates it to suit its
		// orientation.
		this.infoIcon = UtilitiesFunctions.getImageBitmapFromRawFolder(mContext,
				"images/request_info_icon.png");

		// 5- create new instance of the ListAdapter
		if(!isTablet)
		{
			// Non-tablet path. The two numbers go to ActionListAdapter and are not interpreted
			// here. initAnimations gets 65 dp as the slide distance. Each init call passes its dp
			// sizes and margins by position, matched to that method's parameter names.
			actionListAdapter = new ActionListAdapter(mContext, actionList, 10, 16);	
			// 6-Initialize the Animations
			this.initAnimations(65);

			// 7-Initialize the portrait label
			this.initPortraitLabel(100, 250, 50, 8, 10, 32, 8, 20, 4, 5, 80, 120,
					7, 5, 7, 3, 6, 4, 28, 32);

			// 8-Initialize the Landscape Left label
			this.initLandscapeLabelLeft(100, 250, 50, 8, 10, 8, 32, 20, 5, 4, 80,
					120, 7, 5, 12, 7, 3, 4, 28, 32);

			// 9-Initialize the Landscape Right label
			this.initLandscapeLabelRight(100, 250, 50, 10, 8, 32, 8, 20, 4, 5, 80,
					120, 5, 5, 3, 6, 5, 4, 28, 32);

			// 10- Initialize the portrait popup
			this.initPortraitPopup(300, 260, 100, 80, 250, 50, 8, 10, 28, 7, 2, 8, 8,
					0, 7, 9, 5, 0);

			// 11- Initialize the Landscape Left Popup
			this.initLandscapePopupLeft(250, 300, 10, 70, 250, 47, 7, 8, 28, 2, 1, 4,
					6, 1, 0, 4, 2, 5);

			// 12- Initialize the Landscape Right Popup
			this.initLandscapePopupRight(250, 300, 10, 70, 250, 47, 8, 5, 28, 3, 2, 4,
					4, 1, 6, 7, 5, 0);
		}
		else
		{
			// Tablet path with larger values. The default text sizes are switched before the label
			// and popup init calls, because those calls bake the current default sizes into the
			// text views they create.
			actionListAdapter = new ActionListAdapter(mContext, actionList, 19, 29);	
			// 6-Initialize the Animations
			this.initAnimations(105);

			// use the bigger tablet text sizes
			this.label_Title_Default_Size = LABEL_TITLE_DEFOULT_TEXT_SIZE_TABLET;
			this.label_Description_Default_Size = LABEL_DESCRIPTION_DEFOULT_TEXT_SIZE_TABLET;

			// 7-Initialize the portrait label
			this.initPortraitLabel(160, 500, 80, 7, 14, 34, 12, 25, 2, 8, 120, 250,
					7, 10, 7, 3, 6, 7, 40, 45);

			// 8-Initialize the Landscape Left label
			this.initLandscapeLabelLeft(160, 500, 80, 7, 14, 12, 34, 25, 8, 2, 120,
					250, 7, 10, 12, 7, 3, 7, 40, 45);

			// 9-Initialize the Landscape Right label
			this.initLandscapeLabelRight(160, 500, 80, 14, 7, 34, 12, 25, 2, 8, 120,
					250, 10, 7, 3, 6, 5, 7, 40, 45);

			// 10- Initialize the portrait popup
			this.initPortraitPopup(500, 500, 90, 120, 475, 80, 10, 17, 40, 13, 2, 13,
					15, 0, 12, 14, 6, 0);

			// 11- Initialize the Landscape Left Popup
			this.initLandscapePopupLeft(470, 575, 300, 120, 475, 80, 6, 10, 40, 4, 4,
					8, 3, 6, 0, 6, 0, 6);

			// 12- Initialize the Landscape Right Popup
			this.initLandscapePopupRight(470, 575, 300, 120, 475, 80, 8, 10, 40, 7, 5,
					7, 0, 7, 0, 8, 6, 0);
		}

		// 13-Initialize the two small buttons in the portrait label (the arrow
		// and the full screen button)
		this.initLabelPortraitButtons();

		// 14-Initialize the two small buttons in the landscape left label (the
		// arrow and the full screen button)
		this.initLabelLandscapeLeftButtons();

		// 15-Initialize the two small buttons in the landscape right label (the
		// arrow and the full screen button)
		this.initLabelLandscapeRightButtons();

		// 16-Initialize the popuptitles , descriptions. the close button and the
		// list view
		this.initPopupsButtonsAndLists();

		// 17- Initialize the ResumeBotomLabelHandler Handler
		this.ResumeBotomLabelHandler = new Handler() {
			// Overrides dispatchMessage rather than handleMessage, so every message sent, and
			// every Runnable posted, to this handler sets the flag whatever its content.
			@Override
			public void dispatchMessage(Message msg) {
				isLabelAlowed = true;
			}
		};

	}

	/**
	 * Builds the slide animations; the argument is a distance in dp (65 on non-tablets, 105 on
	 * tablets). Portrait moves along y. Landscape-left moves toward negative x, and
	 * landscape-right toward positive x, the edge each label is aligned to. For example, with 65
	 * dp at density 2.0, the portrait down animation moves the label from 0 to 130 px below its
	 * place.
	 */
	private void initAnimations(int pixels) {
		//*************************************************
		// initialize the label animation for different orientations
		//*************************************************

		// initialize the Portrait label animations
		this.popupPortraitAnimationUp = new TranslateAnimation(0, 0,
				dpiToPixels(pixels), 0);
		// setFillAfter keeps the end position once the run finishes. A slid-down label therefore
		// stays out of view until the up animation starts from that same offset and brings it back
		// to 0.
		popupPortraitAnimationUp.setDuration(LABEL_ANIMATION_DURATION);
		popupPortraitAnimationUp.setFillAfter(true);
		popupPortraitAnimationUp.setFillEnabled(true);
		popupPortraitAnimationUp.setFillBefore(true);

		// Reverse of the up animation: it moves from the laid-out position to the full distance
		// below it.
		this.popupPortraitAnimationDown = new TranslateAnimation(0, 0, 0,
				dpiToPixels(pixels));
		popupPortraitAnimationDown.setDuration(LABEL_ANIMATION_DURATION);
		popupPortraitAnimationDown.setFillAfter(true);
		popupPortraitAnimationDown.setFillEnabled(true);
		popupPortraitAnimationDown.setFillBefore(true);

		// initialize the Landscape Left label animations
		this.popupLandscapeLeftAnimationUp = new TranslateAnimation(
				-dpiToPixels(pixels), 0, 0, 0);
		popupLandscapeLeftAnimationUp.setDuration(LABEL_ANIMATION_DURATION);
		popupLandscapeLeftAnimationUp.setFillAfter(true);
		popupLandscapeLeftAnimationUp.setFillEnabled(true);
		popupLandscapeLeftAnimationUp.setFillBefore(true);

		this.popupLandscapeLeftAnimationDown = new TranslateAnimation(0,
				-dpiToPixels(pixels), 0, 0);
		popupLandscapeLeftAnimationDown.setDuration(LABEL_ANIMATION_DURATION);
		popupLandscapeLeftAnimationDown.setFillAfter(true);
		popupLandscapeLeftAnimationDown.setFillEnabled(true);
		popupLandscapeLeftAnimationDown.setFillBefore(true);

		// initialize the Landscape Right label animations
		this.popupLandscapeRightAnimationUp = new TranslateAnimation(
				+dpiToPixels(pixels), 0, 0, 0);
		popupLandscapeRightAnimationUp.setDuration(LABEL_ANIMATION_DURATION);
		popupLandscapeRightAnimationUp.setFillAfter(true);
		popupLandscapeRightAnimationUp.setFillBefore(true);

		this.popupLandscapeRightAnimationDown = new TranslateAnimation(0,
				dpiToPixels(pixels), 0, 0);
		popupLandscapeRightAnimationDown.setDuration(LABEL_ANIMATION_DURATION);
		popupLandscapeRightAnimationDown.setFillAfter(true);
		popupLandscapeRightAnimationDown.setFillEnabled(true);
		popupLandscapeRightAnimationDown.setFillBefore(true);
	}

	/**
	 * Wires the portrait label. A TranslateAnimation only moves what is drawn, so these views keep
	 * their laid-out hit areas. That is why animateButtomLabelDOWN disables the arrow and text
	 * area while the transparent button stays enabled to bring the label back.
	 */
	private void initLabelPortraitButtons() {
		//*************************************************
		// Initialize the two small buttons in the portrait label (the arrow button and the invisible button on the left that toggels the label)
		//*************************************************
		
		// initialize the arrow label button
		this.arrowLableButtonPortrait.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Collapses the label of the current mode. That call also disables this button, so
				// further taps cannot reach it until the label is restored or re-attached.
				animateButtomLabelDOWN();
			}
		});

		//initialize the invisible on the left of the label  as a button
		this.invisibleLableButtonPortrait
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// animateButtomLabelUP ignores the tap unless the current mode's label is
						// DOWN, so tapping here on a label that is already in place does nothing.
						animateButtomLabelUP();

					}
				});
		
		// initialize the full label view as a button so you can open the popup associated with the label if ther is any action list attached
		this.lableTouchLayoutPortrait.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Looks the POI up again by lastPickedLabelIndex at tap time. A POI with actions
				// opens its popup; a POI without actions leaves everything as it is; a null result
				// removes the label of the current mode.
				if (isBottomLabel_Clickble) {
					POI poi = (POI) poiManager
							.getPoiByIndex(lastPickedLabelIndex);
					if (poi != null) {
						if (!poi.getPoiActionList().isEmpty())
							showPopup(lastPickedLabelIndex);
					} else {
						hideBottomLabel(getOrientation());
					}
				}
			}
		});
	}

	/**
	 * Same wiring as the portrait version, for the landscape-left views. The handlers act on
	 * getOrientation() at tap time rather than on this tree specifically.
	 */
	private void initLabelLandscapeLeftButtons() {
		//*************************************************
		// Initialize the two small buttons in the landscape-left label (the arrow button and the invisible button on the left that toggels the label)
		//*************************************************
		
		// initialize the arrow label button
		arrowLableButtonLandscapeLeft
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						animateButtomLabelDOWN();
					}
				});
		
		// initialize the invisible on the left of the label  as a button
		invisibleLableButtonLandscapeLeft
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						animateButtomLabelUP();
					}
				});
		
		// initialize the full label view as a button so you can open the popup associated with the label if ther is any action list attached
		lableTouchLayoutLandscapeLeft
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (isBottomLabel_Clickble) {
							POI poi = (POI) poiManager
									.getPoiByIndex(lastPickedLabelIndex);
							if (poi != null) {
								if (!poi.getPoiActionList().isEmpty())
									showPopup(lastPickedLabelIndex);
							} else {
								hideBottomLabel(getOrientation());
							}
						}

					}
				});
	}

	/**
	 * Same wiring for the landscape-right views. As with the others, each handler goes through the
	 * methods keyed on the current mode.
	 */
	private void initLabelLandscapeRightButtons() {
		//*************************************************
		// Initialize the two small buttons in the landscape-right label (the arrow button and the invisible button that toggels the label)
		//*************************************************
		
		// initialize the arrow label button
		arrowLableButtonLandscapeRight
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						animateButtomLabelDOWN();
					}
				});
		
		// initialize the invisible button of the label
		invisibleLableButtonLandscapeRight
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						animateButtomLabelUP();
					}
				});
		
		// initialize the full label view as a button so you can open the popup associated with the label if ther is any action list attached
		lableTouchLayoutLandscapeRight
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (isBottomLabel_Clickble) {
							POI poi = (POI) poiManager
									.getPoiByIndex(lastPickedLabelIndex);
							if (poi != null) {
								if (!poi.getPoiActionList().isEmpty())
									showPopup(lastPickedLabelIndex);
							} else {
								hideBottomLabel(getOrientation());
							}
						}
					}
				});
		
	}

	/**
	 * Builds the portrait label: a full-screen parent holding a box aligned to the bottom centre.
	 * Inside are the icon at top left, the logo and info icon at bottom right, the title and
	 * description right of the icon, the arrow at top right and a transparent button at bottom
	 * right. Every size and margin argument is in dp and is converted with dpiToPixels.
	 */
	private void initPortraitLabel(int labelHeight, int labelWidth,
			int poiIconSize, int poiIconLeftMargin, int poiIconTopMargin,
			int labelLogoRightMargin, int labelLogoBottomMargin,
			int infoIconSize, int InfoIconRightMargin, int InfoIconBottomMargin,
			int touchAreaHeight, int touchAreaWidth, int labelTitleLeftMargin,
			int labelTitleTopMargin, int poiDescriptionLeftMargin,
			int poiDescriptionRightMargin, int poiDescriptionBottomMargin,
			int arrowTopMargin, int arrowButtonSize, int invisibleButtonSize) {
		//*************************************************
		// Initialize the portrait styles fro different widgets in the label
		//*************************************************
		 
		// initialize the parent view of the label ( the one that is attached to the container view )
		this.labelParentPortrait = new RelativeLayout(mContext);
		ViewGroup.LayoutParams parentPortrait_params = new ViewGroup.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// The parent fills the container so the rules on the box inside it can place the box
		// against the bottom edge.
		this.labelParentPortrait.setLayoutParams(parentPortrait_params);

		// initialize the portrait label itself ( the the one that contains the arrow button, the poid icon , the description etc...
		this.labelPortrait = new RelativeLayout(mContext);
		LayoutParams layouParams = new RelativeLayout.LayoutParams(
				(int) dpiToPixels(labelWidth), (int) dpiToPixels(labelHeight));
		// Aligned to the bottom, so the portrait down animation, which moves along positive y,
		// slides the box toward and past that edge.
		layouParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layouParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		labelPortrait.setBackgroundDrawable(labelPortrait_BG);

		this.labelPortrait.setLayoutParams(layouParams);

		this.labelParentPortrait.addView(this.labelPortrait);

		// initialize the POI's icon view
		this.poiLabelIconPort = new ImageView(mContext);
		LayoutParams poiLabelIconParam = new RelativeLayout.LayoutParams(
				(int) dpiToPixels(poiIconSize), (int) dpiToPixels(poiIconSize));
		poiLabelIconParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		poiLabelIconParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		poiLabelIconParam.setMargins((int) dpiToPixels(poiIconLeftMargin),
				(int) dpiToPixels(poiIconTopMargin), 0, 0);
		this.poiLabelIconPort.setLayoutParams(poiLabelIconParam);
		// The icon gets its id before the touch area, title and description name it in RIGHT_OF
		// rules. A view without an id reports View.NO_ID, and a rule naming that would not anchor
		// to the icon.
		this.poiLabelIconPort.setId(1);
		this.labelPortrait.addView(this.poiLabelIconPort);

		// initialize the POI's logo
		this.poiLabelIconLOGO = new ImageView(mContext);
		LayoutParams poiLabelLOGOIconParam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		poiLabelLOGOIconParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		poiLabelLOGOIconParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		poiLabelLOGOIconParam.setMargins(0, 0,
				(int) dpiToPixels(labelLogoRightMargin),
				(int) dpiToPixels(labelLogoBottomMargin));

		this.poiLabelIconLOGO.setLayoutParams(poiLabelLOGOIconParam);

		this.labelPortrait.addView(this.poiLabelIconLOGO);

		// initialize an information icon to indicate there is an action list
		// available for this POI
		this.infoIconPortrait = new ImageView(mContext);
		LayoutParams infoIconPortraitParams = new RelativeLayout.LayoutParams(
				(int) dpiToPixels(infoIconSize), (int) dpiToPixels(infoIconSize));
		infoIconPortraitParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		infoIconPortraitParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		infoIconPortraitParams.setMargins(0, 0,
				(int) dpiToPixels(InfoIconRightMargin),
				(int) dpiToPixels(InfoIconBottomMargin));
		this.infoIconPortrait.setLayoutParams(infoIconPortraitParams);
		// updateLabelInfo switches this icon's visibility for each POI. Its image is assigned
		// later, in initLandscapeLabelRight.
		this.labelPortrait.addView(this.infoIconPortrait);

		// initialize a linear layout to be used as an invisible button that
		// covers the label text area
		this.lableTouchLayoutPortrait = new LinearLayout(mContext);
		LayoutParams labelLayoutParams = new RelativeLayout.LayoutParams(
				(int) dpiToPixels(touchAreaWidth),
				(int) dpiToPixels(touchAreaHeight));
		this.lableTouchLayoutPortrait.setLayoutParams(labelLayoutParams);
		// The touch area is given no children here; it only catches taps over the text block.
		this.lableTouchLayoutPortrait.setGravity(Gravity.LEFT);
		this.lableTouchLayoutPortrait
				.setOrientation(LinearLayout.VERTICAL);

		// The rule is added after setLayoutParams and still takes effect, because layout reads
		// this same params object later.
		labelLayoutParams.addRule(RelativeLayout.RIGHT_OF,
				this.poiLabelIconPort.getId());
		labelLayoutParams.setMargins((int) dpiToPixels(10), (int) dpiToPixels(8),
				0, 0);
		this.labelPortrait.addView(this.lableTouchLayoutPortrait);

		// initialize a arrow button to be used as a hider of the label
		this.arrowLableButtonPortrait = new Button(mContext);
		LayoutParams arrowLableButtonParams = new RelativeLayout.LayoutParams(
				(int) dpiToPixels(arrowButtonSize),
				(int) dpiToPixels(arrowButtonSize));
		arrowLableButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		arrowLableButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		arrowLableButtonParams.setMargins(0,
				(int) dpiToPixels(arrowTopMargin), 0, 0);
		this.arrowLableButtonPortrait.setLayoutParams(arrowLableButtonParams);
		this.arrowLableButtonPortrait.setBackgroundDrawable(arrowDownDrawable);
		// The arrow's id is set here, before the title's LEFT_OF rule names it, even though the
		// arrow itself is added to the box last.
		this.arrowLableButtonPortrait.setId(21);

		// initialize the POI's label title
		this.LabelTitlePort = new TextView(mContext);
		RelativeLayout.LayoutParams poiLabelTitleParam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		poiLabelTitleParam.setMargins((int) dpiToPixels(labelTitleLeftMargin),
				(int) dpiToPixels(labelTitleTopMargin), 0, 0);
		poiLabelTitleParam.addRule(RelativeLayout.RIGHT_OF,
				this.poiLabelIconPort.getId());
		poiLabelTitleParam.addRule(RelativeLayout.LEFT_OF,
				this.arrowLableButtonPortrait.getId());
		poiLabelTitleParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		this.LabelTitlePort.setLayoutParams(poiLabelTitleParam);
		// The placeholder text stays only until updateLabelInfo writes the POI's title or an empty
		// string.
		this.LabelTitlePort.setText("title");
		this.LabelTitlePort.setTextColor(LABEL_TITLE_DEFOULT_TEXT_COLOR);

		this.LabelTitlePort
				.setTextSize(TypedValue.COMPLEX_UNIT_PX, SpToPixels(this.label_Title_Default_Size));
		this.LabelTitlePort.setId(2);

		// Two lines of title and three of description keep the text inside the fixed-height box.
		this.LabelTitlePort.setMaxLines(2);

		this.labelPortrait.addView(this.LabelTitlePort);

		// initialize the POI's label description
		this.descritpionPort = new TextView(mContext);
		RelativeLayout.LayoutParams poiLabelDescritpionParam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		poiLabelDescritpionParam.setMargins(
				(int) dpiToPixels(poiDescriptionLeftMargin), 0,
				(int) dpiToPixels(poiDescriptionRightMargin),
				(int) dpiToPixels(poiDescriptionBottomMargin));
		poiLabelDescritpionParam.addRule(RelativeLayout.RIGHT_OF,
				this.poiLabelIconPort.getId());
		poiLabelDescritpionParam.addRule(RelativeLayout.BELOW,
				this.LabelTitlePort.getId());

		this.descritpionPort.setLayoutParams(poiLabelDescritpionParam);
		this.descritpionPort.setText("descritpion");
		this.descritpionPort
				.setTextColor(LABEL_DESCRIPTION_DEFOULT_TEXT_COLOR);

		this.descritpionPort.setId(3);

		this.descritpionPort.setMaxLines(3);

		this.descritpionPort.setTextSize(TypedValue.COMPLEX_UNIT_PX, SpToPixels(this.label_Description_Default_Size));

		this.labelPortrait.addView(this.descritpionPort);

		// add the arrow button above any other components in the "labelPortrait"
		// layout
		this.labelPortrait.addView(this.arrowLableButtonPortrait);
		
		// Initialize the invisible button of the label
		this.invisibleLableButtonPortrait = new Button(mContext);
		RelativeLayout.LayoutParams invisibleButtonParams = new RelativeLayout.LayoutParams(
				(int) dpiToPixels(invisibleButtonSize),
				(int) dpiToPixels(invisibleButtonSize));
		invisibleButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		invisibleButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// Has a transparent background, so only its hit area in the bottom right corner matters.
		// It stays enabled when the label is slid out.
		invisibleButtonParams.setMargins(((int) dpiToPixels(3)), 0, 0,
				(int) dpiToPixels(3));

		this.invisibleLableButtonPortrait.setLayoutParams(invisibleButtonParams);
		this.invisibleLableButtonPortrait.setBackgroundColor(Color.TRANSPARENT);
		this.labelPortrait.addView(invisibleLableButtonPortrait);

	}

	/**
	 * Builds the landscape-left label. The box is aligned to the left edge and centred vertically,
	 * its parts are mirrored, and the icon, arrow and info images are turned 90 degrees. The first
	 * two arguments set the box's width and height in dp; the others follow the parameter names in
	 * the order the constructor passes them.
	 */
	private void initLandscapeLabelLeft(int labellandscapeLeftWidth,
			int labellandscapeLeftHeight, int poiIconSize,
			int poiIconTopMargin, int poiIconRightMargin,
			int labelLogoLeftMargine, int labelLogoBottomMargin,
			int infoIconSize, int InfoIconLeftMargin, int InfoIconBottomMargin,
			int touchAreaWidth, int touchAreaHeight,
			int labelTitleTopMargin, int labelTitleRightMargin,
			int poiDescriptionLeftMargin, int poiDescriptionTopMargin,
			int poiDescriptionBottomMargin, int arrowRighttMargin,
			int arButtonSize, int invisibleButtonSize) {
		
		//*************************************************
		// Initialize the landscape-left styles fro different widgets in the label
		//*************************************************
		 
		// initialize the parent view of the label ( the one that is attached to the container view )
		this.labelParentLandscapeLeft = new RelativeLayout(mContext);
		ViewGroup.LayoutParams parentParams = new ViewGroup.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		this.labelParentLandscapeLeft.setLayoutParams(parentParams);
		
		// initialize the label itself ( the one that contains the arrow button, the poi icon , the description etc...
		this.labelLandscapeLeft = new RelativeLayout(mContext);
		LayoutParams layouParams = new RelativeLayout.LayoutParams(
				(int) dpiToPixels(labellandscapeLeftWidth),
				(int) dpiToPixels(labellandscapeLeftHeight));
		// Aligned to the left edge, which the landscape-left down animation moves toward, so a
		// slid-out label disappears past that edge.
		layouParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layouParams.addRule(RelativeLayout.CENTER_VERTICAL);
		labelLandscapeLeft.setBackgroundDrawable(labelLandscape_BG);

		this.labelLandscapeLeft.setLayoutParams(layouParams);

		this.labelParentLandscapeLeft.addView(labelLandscapeLeft);

		// Initialize the POI's icon view
		this.poiLabelIconLandscapeLeft = new ImageView(mContext);
		LayoutParams poiLabelIconParam = new RelativeLayout.LayoutParams(
				(int) dpiToPixels(poiIconSize), (int) dpiToPixels(poiIconSize));
		poiLabelIconParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		poiLabelIconParam.setMargins(0, (int) dpiToPixels(poiIconTopMargin),
				(int) dpiToPixels(poiIconRightMargin), 0);
		this.poiLabelIconLandscapeLeft.setLayoutParams(poiLabelIconParam);
		this.poiLabelIconLandscapeLeft.setId(4);
		this.labelLandscapeLeft.addView(poiLabelIconLandscapeLeft);

		// initialize the POI's logo
		this.poiLabelIconLOGOLandscapeLeft = new ImageView(mContext);
		LayoutParams poiLabelLOGOIconParam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		poiLabelLOGOIconParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		poiLabelLOGOIconParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		poiLabelLOGOIconParam.setMargins(
				(int) dpiToPixels(labelLogoLeftMargine), 0, 0,
				(int) dpiToPixels(labelLogoBottomMargin));
		this.poiLabelIconLOGOLandscapeLeft.setLayoutParams(poiLabelLOGOIconParam);
		this.labelLandscapeLeft.addView(this.poiLabelIconLOGOLandscapeLeft);

		// initialize an information icon to indicate there is an action list
		// available for this POI
		this.infoIconLandscapeL = new ImageView(mContext);
		// Copies a new LayoutParams of the given size. The copy carries no rules until the addRule
		// calls below add them.
		LayoutParams infoIconPortraitParams = new RelativeLayout.LayoutParams(
				new RelativeLayout.LayoutParams(
						(int) dpiToPixels(infoIconSize),
						(int) dpiToPixels(infoIconSize)));
		infoIconPortraitParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		infoIconPortraitParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		infoIconPortraitParams.setMargins(
				(int) dpiToPixels(InfoIconLeftMargin), 0, 0,
				(int) dpiToPixels(InfoIconBottomMargin));
		this.infoIconLandscapeL.setLayoutParams(infoIconPortraitParams);
		// Gives this icon the bitmap turned 90 degrees, to match the rotated text of this label.
		this.infoIconLandscapeL.setBackgroundDrawable(UtilitiesFunctions.getRotatedImageFromBitmap(mContext, infoIcon, 90));
		this.labelLandscapeLeft.addView(this.infoIconLandscapeL);

		// initialize a linear layout to be used as an invisible button that
		// covers the label text area
		this.lableTouchLayoutLandscapeLeft = new LinearLayout(mContext);
		LayoutParams labelLayoutParams = new RelativeLayout.LayoutParams(
				new RelativeLayout.LayoutParams(
						(int) dpiToPixels(touchAreaWidth),
						(int) dpiToPixels(touchAreaHeight)));
		this.lableTouchLayoutLandscapeLeft.setLayoutParams(labelLayoutParams);
		this.lableTouchLayoutLandscapeLeft.setGravity(Gravity.RIGHT);
		this.lableTouchLayoutLandscapeLeft
				.setOrientation(LinearLayout.HORIZONTAL);

		// The touch area starts below the icon and hugs the right edge, where this label's rotated
		// title sits.
		labelLayoutParams.addRule(RelativeLayout.BELOW,
				this.poiLabelIconLandscapeLeft.getId());
		labelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		labelLayoutParams.setMargins(0, (int) dpiToPixels(10),
				(int) dpiToPixels(8), 0);
		this.labelLandscapeLeft.addView(lableTouchLayoutLandscapeLeft);

		// initialize a arrow button to be used as a hider of the label
		this.arrowLableButtonLandscapeLeft = new Button(mContext);
		LayoutParams arrowLableButtonParams = new RelativeLayout.LayoutParams(
				(int) dpiToPixels(arButtonSize),
				(int) dpiToPixels(arButtonSize));
		arrowLableButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		arrowLableButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		arrowLableButtonParams.setMargins(0, 0,
				(int) dpiToPixels(arrowRighttMargin), 0);
		this.arrowLableButtonLandscapeLeft
				.setLayoutParams(arrowLableButtonParams);
		// The rotated arrow image is made here and again each time animateButtomLabelUP or
		// animateButtomLabelDOWN changes it, because no rotated drawable is kept.
		this.arrowLableButtonLandscapeLeft
				.setBackgroundDrawable(UtilitiesFunctions.getRotatedImageFromBitmap(mContext, arrowDownBitmap, 90));
		this.arrowLableButtonLandscapeLeft.setId(22);

		// initialize the POI's label title
		this.LabelTitleLandscapeLeft = new VerticalTextView(mContext, true);
		RelativeLayout.LayoutParams poiLabelTitleParam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		poiLabelTitleParam.setMargins(0,
				(int) dpiToPixels(labelTitleTopMargin),
				(int) dpiToPixels(labelTitleRightMargin), 0);
		// The title runs between the icon and the arrow along the right edge. The description is
		// placed LEFT_OF the title, so the title's id must be set before the description's rule
		// reads it.
		poiLabelTitleParam.addRule(RelativeLayout.BELOW,
				this.poiLabelIconLandscapeLeft.getId());
		poiLabelTitleParam.addRule(RelativeLayout.ABOVE,
				this.arrowLableButtonLandscapeLeft.getId());
		poiLabelTitleParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		this.LabelTitleLandscapeLeft.setLayoutParams(poiLabelTitleParam);

		this.LabelTitleLandscapeLeft
				.setTextColor(LABEL_TITLE_DEFOULT_TEXT_COLOR);
		this.LabelTitleLandscapeLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, SpToPixels(this.label_Title_Default_Size));
		this.LabelTitleLandscapeLeft.setId(5);

		this.LabelTitleLandscapeLeft.setMaxLines(2);

		this.labelLandscapeLeft.addView(LabelTitleLandscapeLeft);

		// initialize the POI's label description
		this.descritpionLandscapeLeft = new VerticalTextView(mContext, true);
		RelativeLayout.LayoutParams poiLabelDescritpionParam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		poiLabelDescritpionParam.setMargins(
				(int) dpiToPixels(poiDescriptionLeftMargin),
				(int) dpiToPixels(poiDescriptionTopMargin), 0,
				(int) dpiToPixels(poiDescriptionBottomMargin));

		poiLabelDescritpionParam.addRule(RelativeLayout.BELOW,
				this.poiLabelIconLandscapeLeft.getId());
		poiLabelDescritpionParam.addRule(RelativeLayout.LEFT_OF,
				this.LabelTitleLandscapeLeft.getId());
		this.descritpionLandscapeLeft
				.setLayoutParams(poiLabelDescritpionParam);

		this.descritpionLandscapeLeft
				.setTextColor(LABEL_DESCRIPTION_DEFOULT_TEXT_COLOR);
		this.descritpionLandscapeLeft.setId(6);

		this.descritpionLandscapeLeft.setMaxLines(3);
		this.descritpionLandscapeLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, SpToPixels(this.label_Description_Default_Size));

		this.labelLandscapeLeft.addView(this.descritpionLandscapeLeft);

		this.labelLandscapeLeft.addView(this.arrowLableButtonLandscapeLeft);
		
		// Initialize the invisible on the left of the label to use it as a button
		this.invisibleLableButtonLandscapeLeft = new Button(mContext);
		RelativeLayout.LayoutParams invisibleButtonParams = new RelativeLayout.LayoutParams(
				(int) dpiToPixels(invisibleButtonSize),
				(int) dpiToPixels(invisibleButtonSize));
		// The transparent button sits in the bottom left corner of this label, the corner opposite
		// the arrow.
		invisibleButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		invisibleButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		invisibleButtonParams.setMargins((int) dpiToPixels(3), 0, 0,
				(int) dpiToPixels(2));
		this.invisibleLableButtonLandscapeLeft
				.setLayoutParams(invisibleButtonParams);
		this.invisibleLableButtonLandscapeLeft
				.setBackgroundColor(Color.TRANSPARENT);
		this.labelLandscapeLeft.addView(invisibleLableButtonLandscapeLeft);

	}

	/**
	 * Builds the landscape-right label, mirrored the other way from landscape-left. The box is
	 * aligned to the right edge, images are turned -90 degrees, and the texts use VerticalTextView
	 * created with false.
	 */
	private void initLandscapeLabelRight(int labellandscapeRightWidth,
			int labellandscapeRightHeight, int poiIconSize,
			int poiIconRightMargine, int poiIconBottomMargine,
			int labelLogoTopMargine, int labelLogoRightMargin,
			int infoIconSize, int InfoIconTopMargin, int InfoIconRightMargin,
			int touchAreaWidth, int touchAreHeight, int labelTitleLeftMargin,
			int labelTitleBottomMargin, int poiDescriptionTopMargin,
			int poiDescriptionRightMargin, int poiDescriptionBottomMargin,
			int arButtonLeftMargin, int arButtonSize, int invisibleButtonSize) {
		
		//*************************************************
		// Initialize the styles for different compenents in the label (fro landscape-right orientation)
		//************************************************* 
		
		// Initialize the parent view of the label ( the one that is attached to the container view )
		this.labelParentLandscapeRight = new RelativeLayout(mContext);
		ViewGroup.LayoutParams parentParams = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		this.labelParentLandscapeRight.setLayoutParams(parentParams);
		
		// Initialize the label itself ( the one that contains the arrow button, the poi icon , the description etc...
		this.labelLandscapeRight = new RelativeLayout(mContext);
		LayoutParams layouParams = new RelativeLayout.LayoutParams(
				new LayoutParams((int) dpiToPixels(labellandscapeRightWidth),
						(int) dpiToPixels(labellandscapeRightHeight)));
		// Aligned to the right edge, which the landscape-right down animation moves toward along
		// positive x.
		layouParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layouParams.addRule(RelativeLayout.CENTER_VERTICAL);
		labelLandscapeRight.setBackgroundDrawable(labelLandscape_BG);

		this.labelLandscapeRight.setLayoutParams(layouParams);

		this.labelParentLandscapeRight.addView(labelLandscapeRight);

		// Initialize the POI's icon view
		this.poiLabelIconLandscapeRight = new ImageView(mContext);
		LayoutParams poiLabelIconParam = new RelativeLayout.LayoutParams(
				(int) dpiToPixels(poiIconSize), (int) dpiToPixels(poiIconSize));
		poiLabelIconParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		poiLabelIconParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		poiLabelIconParam.setMargins((int) dpiToPixels(poiIconRightMargine), 0,
				0, (int) dpiToPixels(poiIconBottomMargine));
		this.poiLabelIconLandscapeRight.setLayoutParams(poiLabelIconParam);
		this.poiLabelIconLandscapeRight.setId(7);
		this.labelLandscapeRight.addView(poiLabelIconLandscapeRight);

		// Initialize the POI's logo
		this.poiLabelIconLOGOLandscapeRight = new ImageView(mContext);
		LayoutParams poiLabelLOGOIconParam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		poiLabelLOGOIconParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		poiLabelLOGOIconParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		poiLabelLOGOIconParam.setMargins(0,
				(int) dpiToPixels(labelLogoTopMargine),
				(int) dpiToPixels(labelLogoRightMargin), 0);
		this.poiLabelIconLOGOLandscapeRight
				.setLayoutParams(poiLabelLOGOIconParam);
		this.labelLandscapeRight.addView(this.poiLabelIconLOGOLandscapeRight);

		// initialize an information icon to indicate there is an action list
		// available for this POI
		this.infoIconLandscapeR = new ImageView(mContext);
		LayoutParams infoIconPortraitParams = new RelativeLayout.LayoutParams(
				new RelativeLayout.LayoutParams(
						(int) dpiToPixels(infoIconSize),
						(int) dpiToPixels(infoIconSize)));
		infoIconPortraitParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		infoIconPortraitParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		infoIconPortraitParams.setMargins(0,
				(int) dpiToPixels(InfoIconTopMargin),
				(int) dpiToPixels(InfoIconRightMargin), 0);
		this.infoIconLandscapeR.setLayoutParams(infoIconPortraitParams);
		// Gives the portrait info icon its unrotated image. This line needs initPortraitLabel to
		// have created that view already.
		this.infoIconPortrait.setBackgroundDrawable(new BitmapDrawable(infoIcon));
		this.infoIconLandscapeR.setBackgroundDrawable(UtilitiesFunctions
				.getRotatedImageFromBitmap(mContext, infoIcon, -90));
		this.labelLandscapeRight.addView(this.infoIconLandscapeR);

		// Initialize a linear layout to be used as an invisible button that
		// covers the label text area
		this.lableTouchLayoutLandscapeRight = new LinearLayout(mContext);
		LayoutParams labelLayoutParams = new RelativeLayout.LayoutParams(
				new RelativeLayout.LayoutParams(
						(int) dpiToPixels(touchAreaWidth),
						(int) dpiToPixels(touchAreHeight)));
		this.lableTouchLayoutLandscapeRight
				.setLayoutParams(labelLayoutParams);
		this.lableTouchLayoutLandscapeRight.setGravity(Gravity.LEFT);
		this.lableTouchLayoutLandscapeRight
				.setOrientation(LinearLayout.HORIZONTAL);

		// The touch area lies above the icon along the left edge, mirroring the left label's area,
		// which sits below its icon on the right edge.
		labelLayoutParams.addRule(RelativeLayout.ABOVE,
				this.poiLabelIconLandscapeRight.getId());
		labelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		labelLayoutParams.setMargins((int) dpiToPixels(10), 0, 0,
				(int) dpiToPixels(8));
		this.labelLandscapeRight.addView(this.lableTouchLayoutLandscapeRight);

		// initialize a arrow button to be used as a hider of the label
		this.arrowLableButtonLandscapeRight = new Button(mContext);
		LayoutParams arrowLableButtonParams = new RelativeLayout.LayoutParams(
				(int) dpiToPixels(arButtonSize),
				(int) dpiToPixels(arButtonSize));
		arrowLableButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		arrowLableButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		arrowLableButtonParams.setMargins(
				(int) dpiToPixels(arButtonLeftMargin), 0, 0, 0);
		this.arrowLableButtonLandscapeRight
				.setLayoutParams(arrowLableButtonParams);
		this.arrowLableButtonLandscapeRight
				.setBackgroundDrawable(UtilitiesFunctions
						.getRotatedImageFromBitmap(mContext, arrowDownBitmap,
								-90));
		this.arrowLableButtonLandscapeRight.setId(23);

		// initialize the POI's label title
		this.LabelTitleLandscapeRight = new VerticalTextView(mContext, false);
		RelativeLayout.LayoutParams poiLabelTitleParam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		poiLabelTitleParam.setMargins(
				(int) dpiToPixels(labelTitleLeftMargin), 0, 0,
				(int) dpiToPixels(labelTitleBottomMargin));
		poiLabelTitleParam.addRule(RelativeLayout.ABOVE,
				this.poiLabelIconLandscapeRight.getId());
		poiLabelTitleParam.addRule(RelativeLayout.BELOW,
				this.arrowLableButtonLandscapeRight.getId());
		poiLabelTitleParam.addRule(RelativeLayout.ALIGN_LEFT);

		this.LabelTitleLandscapeRight.setLayoutParams(poiLabelTitleParam);
		this.LabelTitleLandscapeRight.setText("title");
		this.LabelTitleLandscapeRight
				.setTextColor(LABEL_TITLE_DEFOULT_TEXT_COLOR);
		this.LabelTitleLandscapeRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, SpToPixels(this.label_Title_Default_Size));
		this.LabelTitleLandscapeRight.setMaxLines(2);
		this.LabelTitleLandscapeRight.setId(8);

		this.labelLandscapeRight.addView(LabelTitleLandscapeRight);

		// initialize the POI's label description
		this.descritpionLandscapeRight = new VerticalTextView(mContext, false);
		RelativeLayout.LayoutParams poiLabelDescritpionParam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		poiLabelDescritpionParam.setMargins(0,
				(int) dpiToPixels(poiDescriptionTopMargin),
				(int) dpiToPixels(poiDescriptionRightMargin),
				(int) dpiToPixels(poiDescriptionBottomMargin));
		poiLabelDescritpionParam.addRule(RelativeLayout.ABOVE,
				this.poiLabelIconLandscapeRight.getId());
		poiLabelDescritpionParam.addRule(RelativeLayout.RIGHT_OF,
				this.LabelTitleLandscapeRight.getId());

		this.descritpionLandscapeRight.setLayoutParams(poiLabelDescritpionParam);
		this.descritpionLandscapeRight.setText("descritpion");
		this.descritpionLandscapeRight
				.setTextColor(LABEL_DESCRIPTION_DEFOULT_TEXT_COLOR);
		this.descritpionLandscapeRight.setMaxLines(3);
		this.descritpionLandscapeRight.setId(9);

		this.descritpionLandscapeRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, SpToPixels(this.label_Description_Default_Size));

		this.labelLandscapeRight.addView(this.descritpionLandscapeRight);

		// Added after the text views, so it is drawn above them, as in the other two labels.
		this.labelLandscapeRight.addView(this.arrowLableButtonLandscapeRight);
		
		// Initialize the invisible button of the label
		this.invisibleLableButtonLandscapeRight = new Button(mContext);
		RelativeLayout.LayoutParams invisibleButtonParams = new RelativeLayout.LayoutParams(
				(int) dpiToPixels(invisibleButtonSize),
				(int) dpiToPixels(invisibleButtonSize));
		invisibleButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		invisibleButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		invisibleButtonParams.setMargins((int) dpiToPixels(3),
				(int) dpiToPixels(4), 0, 0);
		this.invisibleLableButtonLandscapeRight
				.setLayoutParams(invisibleButtonParams);
		this.invisibleLableButtonLandscapeRight
				.setBackgroundColor(Color.TRANSPARENT);
		this.labelLandscapeRight.addView(invisibleLableButtonLandscapeRight);

	}

	/**
	 * Builds the portrait popup: a box centred horizontally below a top margin. It holds a header
	 * block (icon, logo, title, description and close button), with the action list filling the
	 * space below. On non-tablets the box is 260 dp wide and 300 dp high, 100 dp from the top. The
	 * header gets an id so the list's BELOW rule can refer to it.
	 */
	private void initPortraitPopup(int popupPortraitHeight,
			int popupPortraitWidth, int popupTopMargine,
			int poiPopupIconHeight, int poiPopupIconWidth,
			int poiPopupIconSize, int poiPopupIconLeftMargine,
			int poiPopupIconTopMargine, int closebuttonSize,
			int closeButtonTopMargine, int closeButtonRightMargine,
			int poiTitleTopMargine, int actionListLeftMargine,
			int actionListTopMargine, int actionListRightMargine,
			int actionListBottomMargine, int popupLogoRightMargine,
			int popupLogoBottomMargine) {
		
		//*************************************************
		// Initialize the styles for different compenents in the popup (fro portrait orientation)
		//*************************************************
		
		// initialize the parent view of the popup ( the one that is attached to the container view )
		this.popupParentPortrait = new RelativeLayout(mContext);
		LayoutParams parentParams = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		this.popupParentPortrait.setLayoutParams(parentParams);
		
		//  initialize the popup itself ( the one that contains the close button, the poi icon , the description etc...
		RelativeLayout popupPortrait = new RelativeLayout(mContext);
		LayoutParams popuplayouParams = new RelativeLayout.LayoutParams(
				(int) dpiToPixels(popupPortraitWidth),
				(int) dpiToPixels(popupPortraitHeight));
		popuplayouParams.setMargins(0, (int) dpiToPixels(popupTopMargine), 0,
				0);
		popuplayouParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		popupPortrait.setLayoutParams(popuplayouParams);

		// The popup background is shared with nothing else in portrait; the landscape boxes use
		// popupLandscape_BG.
		popupPortrait.setBackgroundDrawable(popupPortrait_BG);

		this.popupParentPortrait.addView(popupPortrait);

		// initialize the popoup inside the frame from the portrait mode
		RelativeLayout portraitPopup = new RelativeLayout(mContext);
		RelativeLayout.LayoutParams portraitPopuplayouParams = new RelativeLayout.LayoutParams(
				new LayoutParams((int) dpiToPixels(poiPopupIconWidth),
						(int) dpiToPixels(poiPopupIconHeight)));

		portraitPopuplayouParams.addRule(RelativeLayout.ALIGN_TOP);
		portraitPopuplayouParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		portraitPopup.setLayoutParams(portraitPopuplayouParams);
		portraitPopup.setId(10);

		popupPortrait.addView(portraitPopup);

		// initialize the POI icon
		this.poiPopupIconPortrait = new ImageView(mContext);
		LayoutParams poiPopupIconPortraitParams = new RelativeLayout.LayoutParams(
				(int) dpiToPixels(poiPopupIconSize),
				(int) dpiToPixels(poiPopupIconSize));

		poiPopupIconPortraitParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		poiPopupIconPortraitParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		poiPopupIconPortraitParams.setMargins(
				(int) dpiToPixels(poiPopupIconLeftMargine),
				(int) dpiToPixels(poiPopupIconTopMargine), 0, 0);

		poiPopupIconPortrait.setLayoutParams(poiPopupIconPortraitParams);
		poiPopupIconPortrait.setId(11);

		portraitPopup.addView(poiPopupIconPortrait);

		// initialize the popup LOGO icon
		this.poiPopupIconLOGO = new ImageView(mContext);
		LayoutParams poiPopupIconPortraitParams2 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		poiPopupIconPortraitParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		poiPopupIconPortraitParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		poiPopupIconPortraitParams2.setMargins(0, 0,
				(int) dpiToPixels(popupLogoRightMargine),
				(int) dpiToPixels(popupLogoBottomMargine));

		poiPopupIconLOGO.setLayoutParams(poiPopupIconPortraitParams2);

		portraitPopup.addView(poiPopupIconLOGO);

		// initialize the close button
		this.closepopupButtonPortrait = new Button(mContext);
		LayoutParams closebuttonParams = new RelativeLayout.LayoutParams(
				(int) dpiToPixels(closebuttonSize),
				(int) dpiToPixels(closebuttonSize));

		closebuttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closebuttonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		closebuttonParams.setMargins(0,
				(int) dpiToPixels(closeButtonTopMargine),
				(int) dpiToPixels(closeButtonRightMargine), 0);

		closepopupButtonPortrait.setLayoutParams(closebuttonParams);

		closepopupButtonPortrait.setBackgroundDrawable(closeButtonIcon);
		// The close button's id is set before the title's LEFT_OF rule reads it; the button itself
		// is added after the text views.
		closepopupButtonPortrait.setId(24);

		// initialize the portrait popup Title
		this.popupTitlePortrait = new TextView(mContext);
		RelativeLayout.LayoutParams poiPopupTitleParam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		poiPopupTitleParam.setMargins((int) dpiToPixels(7),
				(int) dpiToPixels(poiTitleTopMargine), 0, 0);

		poiPopupTitleParam.addRule(RelativeLayout.RIGHT_OF,
				this.poiPopupIconPortrait.getId());
		poiPopupTitleParam.addRule(RelativeLayout.LEFT_OF,
				this.closepopupButtonPortrait.getId());
		poiPopupTitleParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		this.popupTitlePortrait.setLayoutParams(poiPopupTitleParam);

		this.popupTitlePortrait
				.setTextColor(LABEL_TITLE_DEFOULT_TEXT_COLOR);
		this.popupTitlePortrait.setTextSize(TypedValue.COMPLEX_UNIT_PX, SpToPixels(this.label_Title_Default_Size));
		this.popupTitlePortrait.setMaxLines(1);

		this.popupTitlePortrait.setId(12);

		portraitPopup.addView(popupTitlePortrait);

		// initialize th portrait popup Description
		this.popupDescritpionPortrait = new TextView(mContext);
		RelativeLayout.LayoutParams popupDescritpionPortraitParam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		popupDescritpionPortraitParam.setMargins((int) dpiToPixels(7), 0,
				(int) dpiToPixels(3), (int) dpiToPixels(2));

		popupDescritpionPortraitParam.addRule(RelativeLayout.RIGHT_OF,
				this.poiPopupIconPortrait.getId());
		popupDescritpionPortraitParam.addRule(RelativeLayout.BELOW,
				this.popupTitlePortrait.getId());
		this.popupDescritpionPortrait
				.setLayoutParams(popupDescritpionPortraitParam);

		this.popupDescritpionPortrait
				.setTextColor(LABEL_DESCRIPTION_DEFOULT_TEXT_COLOR);
		this.popupDescritpionPortrait.setId(3);

		this.popupDescritpionPortrait.setMaxLines(3);
		this.popupDescritpionPortrait.setTextSize(TypedValue.COMPLEX_UNIT_PX, SpToPixels(this.label_Description_Default_Size));

		portraitPopup.addView(this.popupDescritpionPortrait);

		// Added last in the header, so it is drawn over the title and description and takes
		// touches first.
		portraitPopup.addView(closepopupButtonPortrait);

		// initialize the portrait popup list and set the adapter
		this.actionListPortrait = new ListView(mContext);

		RelativeLayout.LayoutParams actionListPortraitParam = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		actionListPortraitParam.addRule(RelativeLayout.BELOW,
				portraitPopup.getId());
		actionListPortraitParam.setMargins(
				(int) dpiToPixels(actionListLeftMargine),
				actionListTopMargine,
				(int) dpiToPixels(actionListRightMargine),
				(int) dpiToPixels(actionListBottomMargine));
		this.actionListPortrait.setLayoutParams(actionListPortraitParam);

		popupPortrait.addView(actionListPortrait);

		// All three list views get this same adapter, so showPopup's refill of actionList reaches
		// whichever one is attached.
		this.actionListPortrait.setAdapter(actionListAdapter);

	}

	/**
	 * Builds the landscape-left popup. The box is aligned to the right edge below a right margin
	 * and centred vertically. The header block sits at its right, with a RotatedListView turned 90
	 * degrees to its left. The header is sized with poiPopupIconHeight as its width and
	 * popupIconWidth as its height, which stands the portrait header on its side.
	 */
	private void initLandscapePopupLeft(int popupLandscapeLeftHeight,
			int popupLandscapeLeftWidth, int popupRightMargine, int poiPopupIconHeight, int popupIconWidth, int poiPopupIconSize, 
			int poiPopupIconTopMargine,	int poiPopupIconRightMargin, int closebuttonSize, 
			int closeButtonRightMargine, int closeButtonBottomMargin, int poiTitleRightMargin, 
			int actionListLeftMargin, int actionListTopMargin, int actionListRightMargin,
			int actionListBottomMargine, int LogoLeftMargine, int LogoBottomMargin) {
		
		//*************************************************
		// Initialize the styles for different compenents in the popup (fro landscape-left orientation)
		//*************************************************
		
		// initialize the parent view of the popUp ( the one that is attached to the container view )
		this.popupParentLandscapeLeft = new RelativeLayout(mContext);
		LayoutParams parentParams = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		this.popupParentLandscapeLeft.setLayoutParams(parentParams);
		
		// initialize the poip itself ( the one that contains the close button, the poiIcon , the descriptiom etc...
		RelativeLayout popupLandscapeLeft = new RelativeLayout(mContext);
		LayoutParams popuplayouParams = new RelativeLayout.LayoutParams(
				(int) dpiToPixels(popupLandscapeLeftWidth),
				(int) dpiToPixels(popupLandscapeLeftHeight));
		popuplayouParams.setMargins(0, 0,
				(int) dpiToPixels(popupRightMargine), 0);
		// On non-tablets this places a 300 by 250 dp box 10 dp from the right edge, centred
		// vertically.
		popuplayouParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		popuplayouParams.addRule(RelativeLayout.CENTER_VERTICAL);

		popupLandscapeLeft.setLayoutParams(popuplayouParams);

		popupLandscapeLeft.setBackgroundDrawable(popupLandscape_BG);

		this.popupParentLandscapeLeft.addView(popupLandscapeLeft);

		// initialize the popoup inside the frame from the landsclape-left mode
		RelativeLayout landscapeLeftPopup = new RelativeLayout(mContext);
		RelativeLayout.LayoutParams landScapeLeftPopuplayouParams = new RelativeLayout.LayoutParams(
				new LayoutParams((int) dpiToPixels(poiPopupIconHeight),
						(int) dpiToPixels(popupIconWidth)));

		landScapeLeftPopuplayouParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		landScapeLeftPopuplayouParams.addRule(RelativeLayout.CENTER_VERTICAL);

		landscapeLeftPopup.setLayoutParams(landScapeLeftPopuplayouParams);

		landscapeLeftPopup.setId(13);

		popupLandscapeLeft.addView(landscapeLeftPopup);

		// initialize the poi icon
		this.poiPopupIconLandscapeLeft = new ImageView(mContext);
		LayoutParams poiPopupIconLandScapeLeftParams = new RelativeLayout.LayoutParams(
				(int) dpiToPixels(poiPopupIconSize),
				(int) dpiToPixels(poiPopupIconSize));

		poiPopupIconLandScapeLeftParams
				.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		poiPopupIconLandScapeLeftParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		poiPopupIconLandScapeLeftParams.setMargins(0,
				(int) dpiToPixels(poiPopupIconTopMargine),
				(int) dpiToPixels(poiPopupIconRightMargin), 0);

		poiPopupIconLandscapeLeft
				.setLayoutParams(poiPopupIconLandScapeLeftParams);
		poiPopupIconLandscapeLeft.setId(14);

		landscapeLeftPopup.addView(poiPopupIconLandscapeLeft);

		// initialie the popup logo
		this.poiPopupIconLOGOleft = new ImageView(mContext);
		LayoutParams poiPopupIconLOGOLeftParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		poiPopupIconLOGOLeftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		poiPopupIconLOGOLeftParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		poiPopupIconLOGOLeftParams.setMargins(
				(int) dpiToPixels(LogoLeftMargine), 0, 0,
				(int) dpiToPixels(LogoBottomMargin));
		this.poiPopupIconLOGOleft.setLayoutParams(poiPopupIconLOGOLeftParams);
		landscapeLeftPopup.addView(poiPopupIconLOGOleft);

		// initialize the close button
		this.closepopupButtonLandscapeLeft = new Button(mContext);
		LayoutParams closebuttonParams = new RelativeLayout.LayoutParams(
				(int) dpiToPixels(closebuttonSize),
				(int) dpiToPixels(closebuttonSize));

		closebuttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closebuttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		closebuttonParams.setMargins(0, 0,
				(int) dpiToPixels(closeButtonRightMargine),
				(int) dpiToPixels(closeButtonBottomMargin));

		this.closepopupButtonLandscapeLeft.setLayoutParams(closebuttonParams);

		this.closepopupButtonLandscapeLeft.setBackgroundDrawable(closeButtonIcon);

		this.closepopupButtonLandscapeLeft.setId(25);

		// initialize the landscape - left popup Title
		this.popupTitlePortLandscapeLeft = new VerticalTextView(mContext, true);
		RelativeLayout.LayoutParams poiPopupTitleParam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		poiPopupTitleParam.setMargins(0, (int) dpiToPixels(7),
				(int) dpiToPixels(poiTitleRightMargin), 0);
		poiPopupTitleParam.addRule(RelativeLayout.BELOW,
				this.poiPopupIconLandscapeLeft.getId());
		poiPopupTitleParam.addRule(RelativeLayout.ABOVE,
				this.closepopupButtonLandscapeLeft.getId());
		// The title runs between the icon and the close button along the right edge. The
		// description is placed LEFT_OF it, so the title's id must be set first.
		poiPopupTitleParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		this.popupTitlePortLandscapeLeft.setLayoutParams(poiPopupTitleParam);

		this.popupTitlePortLandscapeLeft
				.setTextColor(LABEL_TITLE_DEFOULT_TEXT_COLOR);
		this.popupTitlePortLandscapeLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, SpToPixels(this.label_Title_Default_Size));

		this.popupTitlePortLandscapeLeft.setId(15);

		this.popupTitlePortLandscapeLeft.setMaxLines(1);

		landscapeLeftPopup.addView(popupTitlePortLandscapeLeft);

		// initialize the landscape - left popup Description
		this.popupDescritpionLandscapeLeft = new VerticalTextView(mContext,
				true);
		RelativeLayout.LayoutParams popupDescritpionPortraitParam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		popupDescritpionPortraitParam.setMargins(0, (int) dpiToPixels(7), 0,
				(int) dpiToPixels(6));

		popupDescritpionPortraitParam.addRule(RelativeLayout.BELOW,
				this.poiPopupIconLandscapeLeft.getId());
		popupDescritpionPortraitParam.addRule(RelativeLayout.LEFT_OF,
				this.popupTitlePortLandscapeLeft.getId());
		this.popupDescritpionLandscapeLeft
				.setLayoutParams(popupDescritpionPortraitParam);

		this.popupDescritpionLandscapeLeft
				.setTextColor(LABEL_DESCRIPTION_DEFOULT_TEXT_COLOR);
		this.popupDescritpionLandscapeLeft.setId(16);

		this.popupDescritpionLandscapeLeft.setMaxLines(3);
		this.popupDescritpionLandscapeLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, SpToPixels(this.label_Description_Default_Size));

		landscapeLeftPopup.addView(popupDescritpionLandscapeLeft);

		landscapeLeftPopup.addView(closepopupButtonLandscapeLeft);

		// initialize the landscape left popup list and set the adapter
		this.actionListLandscapeLeft = new RotatedListView(mContext, 90);

		RelativeLayout.LayoutParams actionListLandscapeLeftParame = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		// The list fills the part of the box left of the header block.
		actionListLandscapeLeftParame.addRule(RelativeLayout.LEFT_OF,
				landscapeLeftPopup.getId());
		actionListLandscapeLeftParame.setMargins(
				(int) dpiToPixels(actionListLeftMargin),
				(int) dpiToPixels(actionListTopMargin), 0,
				(int) dpiToPixels(actionListBottomMargine));

		this.actionListLandscapeLeft
				.setLayoutParams(actionListLandscapeLeftParame);

		popupLandscapeLeft.addView(actionListLandscapeLeft);

		this.actionListLandscapeLeft.setAdapter(actionListAdapter);
	}

	/**
	 * Builds the landscape-right popup, mirrored from landscape-left. The box is aligned to the
	 * left edge, the header block is on its left, and the list is to its right in a
	 * RotatedListView turned -90 degrees.
	 */
	private void initLandscapePopupRight(int popupLandscapeRightHeight,
			int popupLandscapeRightWidth, int popupLeftMargine,
			int poiPopupIconHeight, int poiPopupIconWidth, int poiPopupIconSize,
			int poiPopupIconLeftMargin, int poiPopupIconBottomMargin,
			int closebuttonSize, int closeButtonLeftMargin,
			int closeButtonTopMargin, int poiTitleLeftMargine,
			int actionListLeftMargin, int actionListTopMargin,
			int actionListRightMargin, int actionListBottomMargine,
			int LogoTopMargine, int LogoRightMargin) {
		
		//*************************************************
		// Initialize the styles for different compenents in the popup (fro landscape-right orientation)
		//*************************************************
		
		// initialize the parent view of the popUp ( the one that is attached to the container view )
		this.popupParentLandscapeRight = new RelativeLayout(mContext);
		LayoutParams parentParams = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		this.popupParentLandscapeRight.setLayoutParams(parentParams);

		// initialize the poip itself ( the one that contains the close button, the poiIcon , the descriptiom etc...
		RelativeLayout popupLandscapeRight = new RelativeLayout(mContext);
		LayoutParams popuplayouParams = new RelativeLayout.LayoutParams(
				(int) dpiToPixels(popupLandscapeRightWidth),
				(int) dpiToPixels(popupLandscapeRightHeight));
		popuplayouParams.setMargins((int) dpiToPixels(popupLeftMargine), 0, 0,
				0);
		popuplayouParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		popuplayouParams.addRule(RelativeLayout.CENTER_VERTICAL);

		popupLandscapeRight.setLayoutParams(popuplayouParams);

		popupLandscapeRight.setBackgroundDrawable(popupLandscape_BG);

		this.popupParentLandscapeRight.addView(popupLandscapeRight);

		// initialize the popoup inside the frame from the landscape-right mode
		RelativeLayout landscapeRightPopup = new RelativeLayout(mContext);
		RelativeLayout.LayoutParams landScapeRightPopuplayouParams = new RelativeLayout.LayoutParams(
				new LayoutParams((int) dpiToPixels(poiPopupIconHeight),
						(int) dpiToPixels(poiPopupIconWidth)));

		landScapeRightPopuplayouParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		landScapeRightPopuplayouParams.addRule(RelativeLayout.CENTER_VERTICAL);

		landscapeRightPopup.setLayoutParams(landScapeRightPopuplayouParams);

		landscapeRightPopup.setId(17);

		popupLandscapeRight.addView(landscapeRightPopup);

		// initialize the poi icon
		this.poiPopupIconLandscapeRight = new ImageView(mContext);

		LayoutParams poiPopupIconLandScapeRightParams = new RelativeLayout.LayoutParams(
				(int) dpiToPixels(poiPopupIconSize),
				(int) dpiToPixels(poiPopupIconSize));

		poiPopupIconLandScapeRightParams
				.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		poiPopupIconLandScapeRightParams
				.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		poiPopupIconLandScapeRightParams.setMargins(
				(int) dpiToPixels(poiPopupIconLeftMargin), 0, 0,
				(int) dpiToPixels(poiPopupIconBottomMargin));

		poiPopupIconLandscapeRight
				.setLayoutParams(poiPopupIconLandScapeRightParams);
		poiPopupIconLandscapeRight.setId(18);

		landscapeRightPopup.addView(poiPopupIconLandscapeRight);

		// initialie the popup logo
		this.poiPopupIconLOGOright = new ImageView(mContext);

		LayoutParams poiPopupIconLOGORightParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		poiPopupIconLOGORightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		poiPopupIconLOGORightParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		poiPopupIconLOGORightParams.setMargins(0,
				(int) dpiToPixels(LogoTopMargine),
				(int) dpiToPixels(LogoRightMargin), 0);

		this.poiPopupIconLOGOright.setLayoutParams(poiPopupIconLOGORightParams);
		landscapeRightPopup.addView(poiPopupIconLOGOright);

		// initialize the close button
		this.closepopupButtonLandscapeRight = new Button(mContext);
		LayoutParams closebuttonParams = new RelativeLayout.LayoutParams(
				(int) dpiToPixels(closebuttonSize),
				(int) dpiToPixels(closebuttonSize));

		closebuttonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		closebuttonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		closebuttonParams.setMargins((int) dpiToPixels(closeButtonLeftMargin),
				(int) dpiToPixels(closeButtonTopMargin), 0, 0);

		this.closepopupButtonLandscapeRight.setLayoutParams(closebuttonParams);

		this.closepopupButtonLandscapeRight.setBackgroundDrawable(closeButtonIcon);

		this.closepopupButtonLandscapeRight.setId(27);

		// initialize the landscape - right popup Title
		this.popupTitlePortLandscapeRight = new VerticalTextView(mContext,
				false);
		RelativeLayout.LayoutParams poiPopupTitleParam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		poiPopupTitleParam.setMargins((int) dpiToPixels(poiTitleLeftMargine),
				(int) dpiToPixels(7), 0, (int) dpiToPixels(4));
		poiPopupTitleParam.addRule(RelativeLayout.ABOVE,
				this.poiPopupIconLandscapeRight.getId());
		poiPopupTitleParam.addRule(RelativeLayout.BELOW,
				this.closepopupButtonLandscapeRight.getId());
		poiPopupTitleParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		this.popupTitlePortLandscapeRight.setLayoutParams(poiPopupTitleParam);
		this.popupTitlePortLandscapeRight.setText("title");
		this.popupTitlePortLandscapeRight
				.setTextColor(LABEL_TITLE_DEFOULT_TEXT_COLOR);
		this.popupTitlePortLandscapeRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, SpToPixels(this.label_Title_Default_Size));
		this.popupTitlePortLandscapeRight.setMaxLines(1);
		this.popupTitlePortLandscapeRight.setId(19);

		landscapeRightPopup.addView(popupTitlePortLandscapeRight);

		// initialize the landscape - right popup Description
		this.popupDescritpionLandscapeRight = new VerticalTextView(mContext,
				false);
		RelativeLayout.LayoutParams popupDescritpionPortraitParam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		popupDescritpionPortraitParam.setMargins(0, (int) dpiToPixels(3), 0,
				(int) dpiToPixels(4));
		popupDescritpionPortraitParam.addRule(RelativeLayout.ABOVE,
				this.poiPopupIconLandscapeRight.getId());
		popupDescritpionPortraitParam.addRule(RelativeLayout.RIGHT_OF,
				this.popupTitlePortLandscapeRight.getId());

		this.popupDescritpionLandscapeRight
				.setLayoutParams(popupDescritpionPortraitParam);
		this.popupDescritpionLandscapeRight.setText("descritpion");
		this.popupDescritpionLandscapeRight
				.setTextColor(LABEL_DESCRIPTION_DEFOULT_TEXT_COLOR);
		this.popupDescritpionLandscapeRight.setId(20);

		this.popupDescritpionLandscapeRight.setMaxLines(3);

		this.popupDescritpionLandscapeRight
				.setTextSize(TypedValue.COMPLEX_UNIT_PX, SpToPixels(this.label_Description_Default_Size));

		landscapeRightPopup.addView(this.popupDescritpionLandscapeRight);

		landscapeRightPopup.addView(this.closepopupButtonLandscapeRight);

		// initialize the landscape right popup list and set the adapter
		this.actionListLandscapeRight = new RotatedListView(mContext, -90);

		RelativeLayout.LayoutParams actionListLandscapeRightParame = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		// The list fills the part of the box right of the header block.
		actionListLandscapeRightParame.addRule(RelativeLayout.RIGHT_OF,
				landscapeRightPopup.getId());
		actionListLandscapeRightParame.setMargins(
				(int) dpiToPixels(actionListLeftMargin),
				(int) dpiToPixels(actionListTopMargin),
				(int) dpiToPixels(actionListRightMargin),
				(int) dpiToPixels(actionListBottomMargine));

		this.actionListLandscapeRight
				.setLayoutParams(actionListLandscapeRightParame);

		popupLandscapeRight.addView(actionListLandscapeRight);

		this.actionListLandscapeRight.setAdapter(actionListAdapter);
	}

	/**
	 * Wires the three close buttons and the three action lists. Each handler uses getOrientation()
	 * at tap time, so it closes the popup recorded for the current mode.
	 */
	private void initPopupsButtonsAndLists() {
		//*************************************************
		// Initialize the close buttons (close popup button) buttons for different orientations
		//************************************************* 
		
		// initialize the portrait close button
		closepopupButtonPortrait.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				removeCurrentPopup(getOrientation());
			}
		});
		
		// initialize the landscapeLeft close button
		closepopupButtonLandscapeLeft
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						removeCurrentPopup(getOrientation());
					}
				});

		// initialize the landscapeRight close button
		closepopupButtonLandscapeRight
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						removeCurrentPopup(getOrientation());
					}
				});

		//*************************************************
		// Initialize the click listener for the portrait activity list in the popup
		//************************************************* 
		actionListPortrait
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The popup is removed first and the action started second.
						// removeCurrentPopup leaves actionList untouched, so position still
						// indexes the tapped entry. The emptiness check ignores taps when no
						// actions were loaded.
						if (!(actionList.isEmpty())) {
							removeCurrentPopup(getOrientation());
							startAction(position);
						}
					}
				});
		
		//*************************************************
		// Initialize the click listener for the landscape-left activity list in the popup
		//************************************************* 
		actionListLandscapeLeft
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (!(actionList.isEmpty())) {
							removeCurrentPopup(getOrientation());
							startAction(position);
						}
					}
				});

		//*************************************************
		// Initialize the click listener for the landscape-right activity list in the popup
		//************************************************* 
		actionListLandscapeRight
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (!(actionList.isEmpty())) {
							removeCurrentPopup(getOrientation());
							startAction(position);
						}
					}
				});
	}

	/**
	 * Slides the current mode's label back into place, but only if that label is DOWN. Otherwise
	 * it returns without touching global_animation_State. The controls are enabled before the
	 * animation starts, so the label responds while it moves back.
	 */
	private void animateButtomLabelUP() {
		//*************************************************
		// Set the bottom label up
		//************************************************* 
		
		//**************** Portrait Mode *********************
		if (getOrientation() == MODE_PORTRAIT
				&& labelPortrait_animation_State == LABEL_ANIMATION_STATE_DOWN) {
			//up the buttons so they can be clickable
			arrowLableButtonPortrait.setEnabled(true);
			lableTouchLayoutPortrait.setEnabled(true);
			//set the close or open button icon
			arrowLableButtonPortrait.setBackgroundDrawable(arrowDownDrawable);
			// start the label up animation
			this.labelPortrait.startAnimation(this.popupPortraitAnimationUp);

			// Recording UP lets later calls to animateButtomLabelDOWN and refreshForOrientation
			// know this label is in place.
			labelPortrait_animation_State = LABEL_ANIMATION_STATE_UP;
			
		//**************** Landscape-Left Mode *********************	
		} else if (getOrientation() == MODE_LANDSCAPE_LEFT
				&& labelLandscapeLeft_animation_State == LABEL_ANIMATION_STATE_DOWN) {
			//up the buttons so they can be clickable
			this.arrowLableButtonLandscapeLeft.setEnabled(true);
			lableTouchLayoutLandscapeLeft.setEnabled(true);
			//set the close or open button icon
			this.arrowLableButtonLandscapeLeft.setBackgroundDrawable(UtilitiesFunctions
					.getRotatedImageFromBitmap(mContext, arrowDownBitmap,
							90));
			// start the label up animation
			this.labelLandscapeLeft
					.startAnimation(this.popupLandscapeLeftAnimationUp);
			labelLandscapeLeft_animation_State = LABEL_ANIMATION_STATE_UP;
		//**************** Landscape-Right Mode *********************
		} else if (getOrientation() == MODE_LANDSCAPE_RIGHT
				&& labelLandscapeRight_animation_State == LABEL_ANIMATION_STATE_DOWN) {
			//up the buttons so they can be clickable
			this.arrowLableButtonLandscapeRight.setEnabled(true);
			lableTouchLayoutLandscapeRight.setEnabled(true);
			//set the close or open button icon
			this.arrowLableButtonLandscapeRight.setBackgroundDrawable(UtilitiesFunctions
					.getRotatedImageFromBitmap(mContext, arrowDownBitmap,
							-90));
			// start the label up animation
			this.labelLandscapeRight
					.startAnimation(this.popupLandscapeRightAnimationUp);
			labelLandscapeRight_animation_State = LABEL_ANIMATION_STATE_UP;
		} else
			return;
		// Reached only when one branch actually moved a label, so the global state follows the
		// last label that moved.
		this.global_animation_State = LABEL_ANIMATION_STATE_UP;
	}

	/**
	 * Slides the current mode's label out and disables its arrow and text area. Unlike
	 * animateButtomLabelUP, it does not check the label's state first, so it also runs when that
	 * label is already DOWN.
	 */
	private void animateButtomLabelDOWN() {
		//*************************************************
		// Set the bottom label down
		//************************************************* 
		
		//**************** Portrait Mode *********************
		if (getOrientation() == MODE_PORTRAIT) {
			//set the close or open button icon
			arrowLableButtonPortrait.setBackgroundDrawable(arrowUPDrawable);
			// start the label down animation
			this.labelPortrait.startAnimation(this.popupPortraitAnimationDown);
			//down the buttons so they can be unclickable
			arrowLableButtonPortrait.setEnabled(false);
			lableTouchLayoutPortrait.setEnabled(false);

			labelPortrait_animation_State = LABEL_ANIMATION_STATE_DOWN;

			//**************** Landscape-Left Mode *********************
		} else if (getOrientation() == MODE_LANDSCAPE_LEFT) {
			//set the close or open button icon
			arrowLableButtonLandscapeLeft
					.setBackgroundDrawable(UtilitiesFunctions
							.getRotatedImageFromBitmap(mContext, arrowUPBitmap,
									90));
			// start the label down animation
			this.labelLandscapeLeft
					.startAnimation(this.popupLandscapeLeftAnimationDown);
			//down the buttons so they can be unclickable
			arrowLableButtonLandscapeLeft.setEnabled(false);
			lableTouchLayoutLandscapeLeft.setEnabled(false);

			labelLandscapeLeft_animation_State = LABEL_ANIMATION_STATE_DOWN;
			
			//**************** Landscape-Right Mode *********************
		} else if (getOrientation() == MODE_LANDSCAPE_RIGHT) {
			//set the close or open button icon
			arrowLableButtonLandscapeRight
					.setBackgroundDrawable(UtilitiesFunctions
							.getRotatedImageFromBitmap(mContext, arrowUPBitmap,
									-90));
			// start the label down animation
			this.labelLandscapeRight
					.startAnimation(this.popupLandscapeRightAnimationDown);
			//down the buttons so they can be unclickable
			arrowLableButtonLandscapeRight.setEnabled(false);
			lableTouchLayoutLandscapeRight.setEnabled(false);

			labelLandscapeRight_animation_State = LABEL_ANIMATION_STATE_DOWN;
		} else
			return;
		this.global_animation_State = LABEL_ANIMATION_STATE_DOWN;
	}

	/**
	 * Synchronized with setCurrentOrientationMode, so a mode written through that setter on
	 * another thread is visible here.
	 */
	private synchronized int getOrientation() {
		return currentOrientationMode;
	}

	/**
	 * Detaches the popup parent of the given mode and clears isPopupShowing. removeView ignores a
	 * view that is not a child, so calling this with no popup attached changes only the flag.
	 * actionList is kept.
	 */
	private void removeCurrentPopup(int orientation) {
		//*************************************************
		// 1- Remove the popup base on its orientation form the container layout
		// 2- set the 'isPopupShowing' flag to 'false'
		//************************************************* 
		if (orientation == MODE_PORTRAIT) {
			this.ARcontainerLayout.removeView(popupParentPortrait);
		} else if (orientation == MODE_LANDSCAPE_LEFT) {
			this.ARcontainerLayout.removeView(popupParentLandscapeLeft);
		} else if (orientation == MODE_LANDSCAPE_RIGHT) {
			this.ARcontainerLayout.removeView(popupParentLandscapeRight);
		}
		isPopupShowing = false;
	}

	/**
	 * Runs the entry at actionIndex in actionList, chosen by its getCurrentSetAction value; each
	 * case forwards only the fields its ActionManager call needs. The audio and picture cases
	 * block new labels and pass ResumeBotomLabelHandler so the block can be lifted. The video case
	 * empties the whole container and passes the caller's ResumeARhandler.
	 */
	private void startAction(int actionIndex) {
		//*************************************************
		// start different kinds of actions according to the ',type of the current POI's action from the popup list. 
		//the supported actions are:
		// 1 - Audio Action
		// 2 - Video Action
		// 3 - Call Action
		// 4 - Web Action
		// 5 - Email Action
		// 6- SMS Action
		// 7 - Facebook Action
		// 8 - Twitter Action
		// 9 - Map Directions Action
		// 10 - Picture view Action
		//************************************************* 
		switch (actionList.get(actionIndex).getCurrentSetAction()) {
		case 0:
			// The block comes first so nothing re-shows the label while the dialog starts. Any
			// exception from hiding is dropped, so the dialog still opens.
			isLabelAlowed = false;
			try{
			hideBottomLabel(getOrientation());
			}catch(Exception ex){
				
			}
			// Passes the current mode and ResumeBotomLabelHandler. A message sent to that handler
			// is the only place in this class where isLabelAlowed is set back to true.
			actionManager.startAudioActionDialog(actionList
					.get(actionIndex).getAudioURL(), getOrientation(),ResumeBotomLabelHandler);
			break;
		case 1:
			// Removes every child of the container, including labels and popups, without changing
			// isBottomLabelShowing or isPopupShowing; resetDisplayState clears those flags on its
			// own.
			ARcontainerLayout.removeAllViews();
			actionManager.startVideoActionDialog(actionList
					.get(actionIndex).getVideoURL(), ResumeARhandler, getOrientation());
			break;
		// The phone, web, email and SMS cases only forward fields of the entry. The label, the
		// flags and the container are left as they were, apart from the popup the tap handler
		// already removed.
		case 2:
			actionManager.startPhoneCallAction(actionList
					.get(actionIndex).getPhoneNumber());
			break;
		case 3:
			actionManager.startWebAction(actionList.get(actionIndex)
					.getWebURL());
			break;
		case 4:
			actionManager.startEmailAction(actionList
					.get(actionIndex).getEmailID(), actionList
					.get(actionIndex).getEmailSubject(), actionList
					.get(actionIndex).getEmailMessage());
			break;
		case 5:
			actionManager.startSmsAction(actionList.get(actionIndex)
					.getSmsNumber());
			break;
		case 6:
			// Reads the POI with getPoiList and lastPickedPopupIndex, so it is the POI whose popup
			// the action came from. When that POI has no label property, the title and description
			// are sent as empty strings.
			POI currentPoi = (POI) poiManager.getPoiList()
					.get(lastPickedPopupIndex);
			if (currentPoi.getPoiLabelProperty()!=null)
				actionManager.startFaceBookAction(currentPoi
						.getPoiLabelProperty().getLabelTitle(), currentPoi
						.getPoiLabelProperty().getLabelDescription(),
						actionList.get(actionIndex).getFaceBookMessage(),
						actionList.get(actionIndex).getPicturURL());
			else
				actionManager.startFaceBookAction("", "",
						actionList.get(actionIndex).getFaceBookMessage(),
						actionList.get(actionIndex).getPicturURL());
			break;
		case 7:
			actionManager.startTwitterAction(actionList.get(actionIndex)
					.getTwitterMessage());
			break;
		case 8:
			// The map action gets the popup's POI together with the POIManager's current location.
			POI currentPoi2 = (POI) poiManager.getPoiList()
					.get(lastPickedPopupIndex);
			actionManager.startMapDirectionsAction(currentPoi2,
					poiManager.getMyCurrentLocation());
			break;
		case 9:
			isLabelAlowed = false;
			try{
			hideBottomLabel(getOrientation());
			}catch(Exception ex){
				
			}
			// The picture case follows the same steps as the audio case: block, hide, then open
			// the dialog with ResumeBotomLabelHandler.
			actionManager.startPictureViewActionDialog(actionList
					.get(actionIndex).getPicturURL(), getOrientation(),ResumeBotomLabelHandler);
			break;
		}

	}

	/**
	 * Attaches the label parent for the given mode. On a first show it marks the label visible. If
	 * a label is showing and the mode differs from labelOrientation, the mode is recorded and
	 * hideBottomLabel runs for it before the attach. If the label is already showing in this mode,
	 * nothing is done.
	 */
	private void showCorrectOrientationLabel(int orientation) {
		//*************************************************
		// Attach the label of the given orientation to the container layout
		//*************************************************
		boolean doPop = true;

		if (!this.isBottomLabelShowing) {
			this.isBottomLabelShowing = true;
			doPop = true;
		} else {
			if (orientation != labelOrientation) {
				this.labelOrientation = orientation;
				hideBottomLabel(orientation);
			} else {
				doPop = false;
			}
		}
		if (doPop) {
			if (orientation == MODE_PORTRAIT) {
				// Removing before adding is needed because addView throws IllegalStateException
				// for a view that already has a parent.
				this.ARcontainerLayout.removeView(labelParentPortrait);
				this.ARcontainerLayout.addView(labelParentPortrait,
						new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,
								LayoutParams.FILL_PARENT));
			} else if (orientation == MODE_LANDSCAPE_LEFT) {
				this.ARcontainerLayout.removeView(labelParentLandscapeLeft);
				this.ARcontainerLayout.addView(labelParentLandscapeLeft,
						new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,
								LayoutParams.FILL_PARENT));
			} else if (orientation == MODE_LANDSCAPE_RIGHT) {
				this.ARcontainerLayout.removeView(labelParentLandscapeRight);
				this.ARcontainerLayout.addView(labelParentLandscapeRight,
						new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,
								LayoutParams.FILL_PARENT));
			}
		}
	}

	/**
	 * Attaches the popup parent for the given mode. A first show records the mode and removes that
	 * mode's label. A show in a different mode first detaches the popup of the recorded mode. A
	 * repeat in the same mode does nothing. Unlike the label, the parent is added without a
	 * removeView first, so isPopupShowing must match what is really attached.
	 */
	private void showCorrectOrientationPopup(int orientation) {

		boolean doPop = true;

		if (!this.isPopupShowing) {
			this.isPopupShowing = true;
			this.popupOrientation = orientation;
			// Removing the label here keeps the label and popup of one mode from being attached
			// together.
			hideBottomLabel(orientation);
			doPop = true;
		} else {
			if (orientation != popupOrientation) {
				this.removeCurrentPopup(this.popupOrientation);
				this.popupOrientation = orientation;
			} else {
				doPop = false;
			}
		}
		if (doPop) {
			if (orientation == MODE_PORTRAIT) {
				this.ARcontainerLayout.addView(this.popupParentPortrait,
						new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,
								LayoutParams.FILL_PARENT));
			} else if (orientation == MODE_LANDSCAPE_LEFT) {
				this.ARcontainerLayout.addView(popupParentLandscapeLeft,
						new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,
								LayoutParams.FILL_PARENT));
			} else if (orientation == MODE_LANDSCAPE_RIGHT) {
				this.ARcontainerLayout.addView(popupParentLandscapeRight,
						new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,
								LayoutParams.FILL_PARENT));
			}
		}
	}

	/**
	 * Fills the current mode's label from the POI at poiIndex, returning early when there is none.
	 * For each text view, a null font means Typeface.DEFAULT, a size of -1 means the default size,
	 * and a null color means white. Without a label property, every style falls back to those
	 * defaults and both texts become empty.
	 */
	private void updateLabelInfo(int poiIndex) {
		//*************************************************
		// Update the information of the current label according to the current poi index selected
		//*************************************************
		if (getOrientation() == MODE_PORTRAIT) {

			POI poi = poiManager.getPoiByIndex(poiIndex);
			if (poi == null)
				return;
			POIlabel labelProperty = poi.getPoiLabelProperty();
			//*************************************************
			//  if label title/description property missing, so use the default setting, else use the current POI setting
			//************************************************* 
			if (labelProperty != null) {
				Typeface titleFont = labelProperty.getLabelTitleFontType();
				if (titleFont != null) {
					LabelTitlePort.setTypeface(titleFont);
				} else
					LabelTitlePort.setTypeface(Typeface.DEFAULT);
				int titleFontSize = labelProperty.getLabelTitleFontSize();
				// A POI size of 14, for example, becomes SpToPixels(14), which is 28 px at a
				// scaled density of 2.0. The sentinel -1 picks the current default instead.
				if (titleFontSize != -1)
					LabelTitlePort
							.setTextSize(TypedValue.COMPLEX_UNIT_PX, SpToPixels(titleFontSize));
				else

					LabelTitlePort
							.setTextSize(TypedValue.COMPLEX_UNIT_PX, SpToPixels(this.label_Title_Default_Size));
				String titleFontColor = labelProperty
						.getLabelTitleFontColor();
				// Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
				// IllegalArgumentException otherwise. The empty catch swallows that exception, and
				// the fontColor check then skips the change.
				if (titleFontColor != null) {
					// null means "not parsed", so an unparseable color string leaves the color
					// that was set last.
					Integer fontColor = null;
					try {
						fontColor = Color.parseColor(titleFontColor);
					} catch (Exception ex) {
					}
					if (fontColor != null)
						LabelTitlePort.setTextColor(fontColor);
				} else
					LabelTitlePort.setTextColor(Color.WHITE);
				Typeface descriptionFont = labelProperty
						.getLabelDescriptionFontType();
				if (descriptionFont != null) {
					descritpionPort.setTypeface(descriptionFont);
				} else
					descritpionPort.setTypeface(Typeface.DEFAULT);
				int descriptionFontSize = labelProperty
						.getLabelDescriptionFontSize();
				if (descriptionFontSize != -1)
					descritpionPort.setTextSize(TypedValue.COMPLEX_UNIT_PX, SpToPixels(descriptionFontSize));
				else
					descritpionPort
							.setTextSize(TypedValue.COMPLEX_UNIT_PX, SpToPixels(this.label_Description_Default_Size));
				String descriptionFontColor = labelProperty
						.getLabelDescriptionFontColor();
				if (descriptionFontColor != null) {
					Integer fontColor = null;
					try {
						fontColor = Color.parseColor(descriptionFontColor);
					} catch (Exception ex) {
					}
					if (fontColor != null)
						descritpionPort.setTextColor(fontColor);
				} else
					descritpionPort.setTextColor(Color.WHITE);
			} else {
				LabelTitlePort.setTypeface(Typeface.DEFAULT);
				LabelTitlePort
						.setTextSize(TypedValue.COMPLEX_UNIT_PX, SpToPixels(this.label_Title_Default_Size));
				LabelTitlePort.setTextColor(Color.WHITE);
				descritpionPort.setTypeface(Typeface.DEFAULT);
				descritpionPort
						.setTextSize(TypedValue.COMPLEX_UNIT_PX, SpToPixels(this.label_Description_Default_Size));
				descritpionPort.setTextColor(Color.WHITE);
			}
			// POI icon
			if (poi.getIconBitmap() != null)
				poiLabelIconPort.setBackgroundDrawable(new BitmapDrawable(poi
						.getIconBitmap()));
			// title, description and logo
			if (poi.getPoiLabelProperty() != null) {
				// Texts come from the label property. When the POI has no icon or logo bitmap, the
				// matching view keeps the drawable it already had.
				LabelTitlePort.setText(poi.getPoiLabelProperty()
						.getLabelTitle());
				descritpionPort.setText(poi.getPoiLabelProperty()
						.getLabelDescription());
				if (poi.getPoiLabelProperty().getLabellogoBitmap() != null)
					this.poiLabelIconLOGO.setBackgroundDrawable(new BitmapDrawable(poi
							.getPoiLabelProperty().getLabellogoBitmap()));
			} else {
				LabelTitlePort.setText("");
				descritpionPort.setText("");
			}
			// show the info icon only when the POI has actions
			if (!poi.getPoiActionList().isEmpty())
				infoIconPortrait.setVisibility(View.VISIBLE);
			else
				infoIconPortrait.setVisibility(View.INVISIBLE);

		} else if (getOrientation() == MODE_LANDSCAPE_LEFT) {
			// Same steps for landscape-left, with the icon and logo turned 90 degrees to match
			// this label's rotated layout.
			POI poi = poiManager.getPoiByIndex(poiIndex);
			if (poi == null)
				return;

			POIlabel labelProperty = poi.getPoiLabelProperty();
			if (labelProperty != null) {
				Typeface titleFont = labelProperty.getLabelTitleFontType();
				if (titleFont != null) {
					LabelTitleLandscapeLeft.setTypeface(titleFont);
				} else
					LabelTitleLandscapeLeft.setTypeface(Typeface.DEFAULT);
				int titleFontSize = labelProperty.getLabelTitleFontSize();
				if (titleFontSize != -1)
					LabelTitleLandscapeLeft
							.setTextSize(TypedValue.COMPLEX_UNIT_PX, SpToPixels(titleFontSize));
				else

					LabelTitleLandscapeLeft
							.setTextSize(TypedValue.COMPLEX_UNIT_PX, SpToPixels(this.label_Title_Default_Size));
				String titleFontColor = labelProperty
						.getLabelTitleFontColor();
				if (titleFontColor != null) {
					Integer fontColor = null;
					try {
						fontColor = Color.parseColor(titleFontColor);
					} catch (Exception ex) {
					}
					if (fontColor != null)
						LabelTitleLandscapeLeft.setTextColor(fontColor);
				} else
					LabelTitleLandscapeLeft.setTextColor(Color.WHITE);
				Typeface descriptionFont = labelProperty
						.getLabelDescriptionFontType();
				if (descriptionFont != null) {
					descritpionLandscapeLeft.setTypeface(descriptionFont);
				} else
					descritpionLandscapeLeft.setTypeface(Typeface.DEFAULT);
				int descriptionFontSize = labelProperty
						.getLabelDescriptionFontSize();
				if (descriptionFontSize != -1)
					descritpionLandscapeLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, SpToPixels(descriptionFontSize));
				else
					descritpionLandscapeLeft
							.setTextSize(TypedValue.COMPLEX_UNIT_PX, SpToPixels(this.label_Description_Default_Size));
				String descriptionFontColor = labelProperty
						.getLabelDescriptionFontColor();
				if (descriptionFontColor != null) {
					Integer fontColor = null;
					try {
						fontColor = Color.parseColor(descriptionFontColor);
					} catch (Exception ex) {
					}
					if (fontColor != null)
						descritpionLandscapeLeft.setTextColor(fontColor);
				} else
					descritpionLandscapeLeft.setTextColor(Color.WHITE);
			} else {
				LabelTitleLandscapeLeft.setTypeface(Typeface.DEFAULT);
				LabelTitleLandscapeLeft
						.setTextSize(TypedValue.COMPLEX_UNIT_PX, SpToPixels(this.label_Title_Default_Size));
				LabelTitleLandscapeLeft.setTextColor(Color.WHITE);
				descritpionLandscapeLeft.setTypeface(Typeface.DEFAULT);
				descritpionLandscapeLeft
						.setTextSize(TypedValue.COMPLEX_UNIT_PX, SpToPixels(this.label_Description_Default_Size));
				descritpionLandscapeLeft.setTextColor(Color.WHITE);
			}
			// A new rotated copy of the icon is made on every update; nothing caches it.
			if (poi.getIconBitmap() != null) {

				poiLabelIconLandscapeLeft
						.setBackgroundDrawable(UtilitiesFunctions
								.getRotatedImageFromBitmap(mContext,
										poi.getIconBitmap(), 90));
			}
			if (poi.getPoiLabelProperty() != null) {
				LabelTitleLandscapeLeft.setText(poi.getPoiLabelProperty()
						.getLabelTitle());
				descritpionLandscapeLeft.setText(poi.getPoiLabelProperty()
						.getLabelDescription());
				if (poi.getPoiLabelProperty().getLabellogoBitmap() != null)

					poiLabelIconLOGOLandscapeLeft
							.setBackgroundDrawable(UtilitiesFunctions
									.getRotatedImageFromBitmap(mContext, poi
											.getPoiLabelProperty()
											.getLabellogoBitmap(), 90));
			} else {
				LabelTitleLandscapeLeft.setText("");
				descritpionLandscapeLeft.setText("");
			}
			if (!poi.getPoiActionList().isEmpty())
				infoIconLandscapeL.setVisibility(View.VISIBLE);
			else
				infoIconLandscapeL.setVisibility(View.INVISIBLE);

		} else if (getOrientation() == MODE_LANDSCAPE_RIGHT) {
			// Same steps for landscape-right, with the icon and logo turned -90 degrees.
			POI poi = poiManager.getPoiByIndex(poiIndex);
			if (poi == null)
				return;
			POIlabel labelProperty = poi.getPoiLabelProperty();
			if (labelProperty != null) {
				Typeface titleFont = labelProperty.getLabelTitleFontType();
				if (titleFont != null) {
					LabelTitleLandscapeRight.setTypeface(titleFont);
				} else
					LabelTitleLandscapeRight.setTypeface(Typeface.DEFAULT);
				int titleFontSize = labelProperty.getLabelTitleFontSize();
				if (titleFontSize != -1)
					LabelTitleLandscapeRight
							.setTextSize(TypedValue.COMPLEX_UNIT_PX, SpToPixels(titleFontSize));
				else

					LabelTitleLandscapeRight
							.setTextSize(TypedValue.COMPLEX_UNIT_PX, SpToPixels(this.label_Title_Default_Size));
				String titleFontColor = labelProperty
						.getLabelTitleFontColor();
				if (titleFontColor != null) {
					Integer fontColor = null;
					try {
						fontColor = Color.parseColor(titleFontColor);
					} catch (Exception ex) {
					}
					if (fontColor != null)
						LabelTitleLandscapeRight.setTextColor(fontColor);
				} else
					LabelTitleLandscapeRight.setTextColor(Color.WHITE);
				Typeface descriptionFont = labelProperty
						.getLabelDescriptionFontType();
				if (descriptionFont != null) {
					descritpionLandscapeRight.setTypeface(descriptionFont);
				} else
					descritpionLandscapeRight.setTypeface(Typeface.DEFAULT);
				int descriptionFontSize = labelProperty
						.getLabelDescriptionFontSize();
				if (descriptionFontSize != -1)
					descritpionLandscapeRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, SpToPixels(descriptionFontSize));
				else
					descritpionLandscapeRight
							.setTextSize(TypedValue.COMPLEX_UNIT_PX, SpToPixels(this.label_Description_Default_Size));
				String descriptionFontColor = labelProperty
						.getLabelDescriptionFontColor();
				if (descriptionFontColor != null) {
					Integer fontColor = null;
					try {
						fontColor = Color.parseColor(descriptionFontColor);
					} catch (Exception ex) {
					}
					if (fontColor != null)
						descritpionLandscapeRight.setTextColor(fontColor);
				} else
					descritpionLandscapeRight.setTextColor(Color.WHITE);
			} else {
				LabelTitleLandscapeRight.setTypeface(Typeface.DEFAULT);
				LabelTitleLandscapeRight
						.setTextSize(TypedValue.COMPLEX_UNIT_PX, SpToPixels(this.label_Title_Default_Size));
				LabelTitleLandscapeRight.setTextColor(Color.WHITE);
				descritpionLandscapeRight.setTypeface(Typeface.DEFAULT);
				descritpionLandscapeRight
						.setTextSize(TypedValue.COMPLEX_UNIT_PX, SpToPixels(this.label_Description_Default_Size));
				descritpionLandscapeRight.setTextColor(Color.WHITE);
			}
			if (poi.getIconBitmap() != null)
				poiLabelIconLandscapeRight
						.setBackgroundDrawable(UtilitiesFunctions
								.getRotatedImageFromBitmap(mContext,
										poi.getIconBitmap(), -90));
			if (poi.getPoiLabelProperty() != null) {
				LabelTitleLandscapeRight.setText(poi.getPoiLabelProperty()
						.getLabelTitle());
				descritpionLandscapeRight.setText(poi.getPoiLabelProperty()
						.getLabelDescription());
				if (poi.getPoiLabelProperty().getLabellogoBitmap() != null)
					this.poiLabelIconLOGOLandscapeRight
							.setBackgroundDrawable(UtilitiesFunctions
									.getRotatedImageFromBitmap(mContext, poi
											.getPoiLabelProperty()
											.getLabellogoBitmap(), -90));
			} else {
				LabelTitleLandscapeRight.setText("");
				descritpionLandscapeRight.setText("");
			}
			if (!poi.getPoiActionList().isEmpty())
				infoIconLandscapeR.setVisibility(View.VISIBLE);
			else
				infoIconLandscapeR.setVisibility(View.INVISIBLE);

		}
	}

	//*************************************************
	// Re-shows the visible label or popup for the new orientation
	//************************************************* 
	protected void refreshForOrientation(int newOrientationMode) {
		// When a label is showing, it is removed in the old mode, the mode is switched, and
		// showBottomLabel re-attaches it for lastPickedLabelIndex before the slide state is
		// replayed. If isLabelAlowed is false at that moment, showBottomLabel does nothing and the
		// label stays detached. When a popup is showing, it is rebuilt in the new mode; otherwise
		// only the mode changes.
		if (this.isBottomLabelShowing) {
			hideBottomLabel(getOrientation());
			this.setCurrentOrientationMode(newOrientationMode);
			showBottomLabel(this.lastPickedLabelIndex);
			// Tablets take a single pass. If the last slide was UP, only the new label's arrow
			// gets its pointing-down image. If it was DOWN, the new label is slid out. The inner
			// return is reached only for a state that is neither UP nor DOWN.
			if(this.isTablet)
			{
				if(this.global_animation_State!=LABEL_ANIMATION_STATE_DOWN)
					if(this.global_animation_State==LABEL_ANIMATION_STATE_UP)
					{
						if (getOrientation() == MODE_PORTRAIT) {
							this.arrowLableButtonPortrait.setBackgroundDrawable(arrowDownDrawable);
						}else if (getOrientation() == MODE_LANDSCAPE_LEFT) {
							this.arrowLableButtonLandscapeLeft.setBackgroundDrawable(UtilitiesFunctions
									.getRotatedImageFromBitmap(mContext, arrowDownBitmap,
											90));
						}else if (getOrientation() == MODE_LANDSCAPE_RIGHT) {
							this.arrowLableButtonLandscapeRight.setBackgroundDrawable(UtilitiesFunctions
									.getRotatedImageFromBitmap(mContext, arrowDownBitmap,
											-90));
						}
					}
					else
						return;

				else
					animateButtomLabelDOWN();

			}	
			else {
			// Non-tablets replay the last slide only when some label's state differs from the
			// global one. For example, collapse the portrait label, then rotate to landscape-left:
			// global and portrait are DOWN but landscape-left is UP, so animateButtomLabelDOWN
			// runs on the new label.
			if (this.global_animation_State == labelPortrait_animation_State
					&& this.global_animation_State == labelLandscapeLeft_animation_State
					&& this.global_animation_State == labelLandscapeRight_animation_State)
				return;
			if (this.global_animation_State == LABEL_ANIMATION_STATE_DOWN)
				animateButtomLabelDOWN();

			else if (this.global_animation_State == LABEL_ANIMATION_STATE_UP)
				animateButtomLabelUP();
			}
		} else if (this.isPopupShowing) {
			// removeCurrentPopup clears isPopupShowing, so showPopup then takes the first-show
			// path in the new mode, which also removes that mode's label.
			removeCurrentPopup(getOrientation());
			this.setCurrentOrientationMode(newOrientationMode);
			isBottomLabelShowing = false;
			showPopup(this.lastPickedPopupIndex);
		} else
			this.currentOrientationMode = newOrientationMode;
	}

	// pass the Twitter credentials on to the action manager
	protected void setTwitterAppCredentials(String consumerKey,
			String consumerSecret, String accessToken, String accessTokenSecret) {
		this.actionManager.setTwitterAppCredentials(consumerKey, consumerSecret,
				accessToken, accessTokenSecret);

	}

	/**
	 * Forwards the Intent to the ActionManager, which the constructor always creates, so the
	 * manager is never null here.
	 */
	public void processTwitterAuthorizationCallback(Intent i) {
		this.actionManager.processAuthorizationCallback(i);
	}

	
	/**
	 * Forwards the app id to the ActionManager; the Facebook case of startAction then calls that
	 * same manager.
	 */
	protected void setFaceBookAppId(String faceBookAppId) {
		this.actionManager.setFaceBookappId(faceBookAppId);

	}

	/**
	 * Writes the mode under the same lock as getOrientation. It moves no attached view;
	 * refreshForOrientation does that.
	 */
	protected synchronized void setCurrentOrientationMode(int orientation) {
		this.currentOrientationMode = orientation;
	}

	/**
	 * Only the text-area tap handlers read this flag, and they check it at tap time, so a change
	 * takes effect on the next tap.
	 */
	protected void setBottomLabelClickable(boolean isClickable) {
		this.isBottomLabel_Clickble = isClickable;
	}

	//*************************************************
	// Show the popup of the given POI in the current orientation and fill its action list
	//************************************************* 
	protected void showPopup(int poiIndex) {
		// The mode is read once, so the attach and the fill below target the same tree. The index
		// is stored before attaching, so refreshForOrientation can rebuild this popup. The popup
		// is attached even when the POI is null; then nothing is styled and the action list ends
		// empty.
		int popupOrientation = getOrientation();
		this.lastPickedPopupIndex = poiIndex;
		showCorrectOrientationPopup(popupOrientation);

		POI poi = null;
		if (popupOrientation == MODE_PORTRAIT) {
			poi = this.poiManager
			.getPoiByIndex(poiIndex);
			if (poi != null) {
				// Styling follows the same rules as updateLabelInfo: a null font means
				// Typeface.DEFAULT, a size of -1 means the default size, a null color means white,
				// and an unparseable color leaves the old one.
				POIlabel labelProperty = poi.getPoiLabelProperty();
				if (labelProperty != null) {
					Typeface titleFont = labelProperty.getLabelTitleFontType();
					if (titleFont != null) {
						this.popupTitlePortrait.setTypeface(titleFont);
					} else
						this.popupTitlePortrait.setTypeface(Typeface.DEFAULT);
					int titleFontSize = labelProperty.getLabelTitleFontSize();
					if (titleFontSize != -1)
						this.popupTitlePortrait
								.setTextSize(TypedValue.COMPLEX_UNIT_PX, SpToPixels(titleFontSize));
					else

						this.popupTitlePortrait
								.setTextSize(TypedValue.COMPLEX_UNIT_PX, SpToPixels(this.label_Title_Default_Size));
					String titleFontColor = labelProperty
							.getLabelTitleFontColor();
					if (titleFontColor != null) {
						Integer fontColor = null;
						try {
							fontColor = Color.parseColor(titleFontColor);
						} catch (Exception ex) {
						}
						if (fontColor != null)
							this.popupTitlePortrait.setTextColor(fontColor);
					} else
						this.popupTitlePortrait.setTextColor(Color.WHITE);
					Typeface descriptionFont = labelProperty
							.getLabelDescriptionFontType();
					if (descriptionFont != null) {
						popupDescritpionPortrait.setTypeface(descriptionFont);
					} else
						popupDescritpionPortrait.setTypeface(Typeface.DEFAULT);
					int descriptionFontSize = labelProperty
							.getLabelDescriptionFontSize();
					if (descriptionFontSize != -1)
						popupDescritpionPortrait.setTextSize(TypedValue.COMPLEX_UNIT_PX, SpToPixels(descriptionFontSize));
					else
						popupDescritpionPortrait
								.setTextSize(TypedValue.COMPLEX_UNIT_PX, SpToPixels(this.label_Description_Default_Size));
					String descriptionFontColor = labelProperty
							.getLabelDescriptionFontColor();
					if (descriptionFontColor != null) {
						Integer fontColor = null;
						try {
							fontColor = Color.parseColor(descriptionFontColor);
						} catch (Exception ex) {
						}
						if (fontColor != null)
							popupDescritpionPortrait.setTextColor(fontColor);
					} else
						popupDescritpionPortrait.setTextColor(Color.WHITE);

					// popup logo
					if (poi.getPoiLabelProperty().getLabellogoBitmap() != null)
						this.poiPopupIconLOGO.setBackgroundDrawable(new BitmapDrawable(poi
								.getPoiLabelProperty().getLabellogoBitmap()));
				} else {
					this.popupTitlePortrait.setTypeface(Typeface.DEFAULT);
					this.popupTitlePortrait
							.setTextSize(TypedValue.COMPLEX_UNIT_PX, SpToPixels(this.label_Title_Default_Size));
					this.popupTitlePortrait.setTextColor(Color.WHITE);
					this.popupDescritpionPortrait.setTypeface(Typeface.DEFAULT);
					this.popupDescritpionPortrait
							.setTextSize(TypedValue.COMPLEX_UNIT_PX, SpToPixels(this.label_Description_Default_Size));
					this.popupDescritpionPortrait.setTextColor(Color.WHITE);
				}
				// POI icon
				if (poi.getIconBitmap() != null)
					poiPopupIconPortrait.setBackgroundDrawable(new BitmapDrawable(poi.getIconBitmap()));
				// title and description
				if (poi.getPoiLabelProperty() != null) {
					// The title and description come from the label property, or are emptied when
					// there is none. The popup icon and logo keep their old drawables when the POI
					// lacks those bitmaps.
					this.popupTitlePortrait.setText(poi.getPoiLabelProperty()
							.getLabelTitle());
					this.popupDescritpionPortrait.setText(poi
							.getPoiLabelProperty().getLabelDescription());
				} else {
					this.popupTitlePortrait.setText("");
					this.popupDescritpionPortrait.setText("");
				}
			}
		} else if (popupOrientation == MODE_LANDSCAPE_LEFT) {
			// Landscape-left fill with the same rules, the icon and logo turned 90 degrees.
			poi = this.poiManager
					.getPoiByIndex(poiIndex);
			if (poi != null) {
				POIlabel labelProperty = poi.getPoiLabelProperty();
				if (labelProperty != null) {
					Typeface titleFont = labelProperty.getLabelTitleFontType();
					if (titleFont != null) {
						this.popupTitlePortLandscapeLeft.setTypeface(titleFont);
					} else
						this.popupTitlePortLandscapeLeft
								.setTypeface(Typeface.DEFAULT);
					int titleFontSize = labelProperty.getLabelTitleFontSize();
					if (titleFontSize != -1)
						this.popupTitlePortLandscapeLeft
								.setTextSize(TypedValue.COMPLEX_UNIT_PX, SpToPixels(titleFontSize));
					else

						this.popupTitlePortLandscapeLeft
								.setTextSize(TypedValue.COMPLEX_UNIT_PX, SpToPixels(this.label_Title_Default_Size));
					String titleFontColor = labelProperty
							.getLabelTitleFontColor();
					if (titleFontColor != null) {
						Integer fontColor = null;
						try {
							fontColor = Color.parseColor(titleFontColor);
						} catch (Exception ex) {
						}
						if (fontColor != null)
							this.popupTitlePortLandscapeLeft
									.setTextColor(fontColor);
					} else
						this.popupTitlePortLandscapeLeft
								.setTextColor(Color.WHITE);
					Typeface descriptionFont = labelProperty
							.getLabelDescriptionFontType();
					if (descriptionFont != null) {
						popupDescritpionLandscapeLeft
								.setTypeface(descriptionFont);
					} else
						popupDescritpionLandscapeLeft
								.setTypeface(Typeface.DEFAULT);
					int descriptionFontSize = labelProperty
							.getLabelDescriptionFontSize();
					if (descriptionFontSize != -1)
						popupDescritpionLandscapeLeft
								.setTextSize(TypedValue.COMPLEX_UNIT_PX, SpToPixels(descriptionFontSize));
					else
						popupDescritpionLandscapeLeft
								.setTextSize(TypedValue.COMPLEX_UNIT_PX, SpToPixels(this.label_Description_Default_Size));
					String descriptionFontColor = labelProperty
							.getLabelDescriptionFontColor();
					if (descriptionFontColor != null) {
						Integer fontColor = null;
						try {
							fontColor = Color.parseColor(descriptionFontColor);
						} catch (Exception ex) {
						}
						if (fontColor != null)
							popupDescritpionLandscapeLeft
									.setTextColor(fontColor);
					} else
						popupDescritpionLandscapeLeft.setTextColor(Color.WHITE);

					// popup logo
					if (poi.getPoiLabelProperty().getLabellogoBitmap() != null)

						this.poiPopupIconLOGOleft
								.setBackgroundDrawable(UtilitiesFunctions
										.getRotatedImageFromBitmap(mContext, poi
												.getPoiLabelProperty()
												.getLabellogoBitmap(), 90));
				} else {
					this.popupTitlePortLandscapeLeft
							.setTypeface(Typeface.DEFAULT);
					this.popupTitlePortLandscapeLeft
							.setTextSize(TypedValue.COMPLEX_UNIT_PX, SpToPixels(this.label_Title_Default_Size));
					this.popupTitlePortLandscapeLeft.setTextColor(Color.WHITE);
					this.popupDescritpionLandscapeLeft
							.setTypeface(Typeface.DEFAULT);
					this.popupDescritpionLandscapeLeft
							.setTextSize(TypedValue.COMPLEX_UNIT_PX, SpToPixels(this.label_Description_Default_Size));
					this.popupDescritpionLandscapeLeft.setTextColor(Color.WHITE);
				}
				// POI icon
				if (poi.getIconBitmap() != null) {
					poiPopupIconLandscapeLeft.setBackgroundDrawable(UtilitiesFunctions
									.getRotatedImageFromBitmap(mContext,
											poi.getIconBitmap(), 90));
				}
				// title and description
				if (poi.getPoiLabelProperty() != null) {
					this.popupTitlePortLandscapeLeft.setText(poi
							.getPoiLabelProperty().getLabelTitle());
					this.popupDescritpionLandscapeLeft.setText(poi
							.getPoiLabelProperty().getLabelDescription());
				} else {
					this.popupTitlePortLandscapeLeft.setText("");
					this.popupDescritpionLandscapeLeft.setText("");
				}
			}
		} else if (popupOrientation == MODE_LANDSCAPE_RIGHT) {
			// Landscape-right fill with the same rules, the icon and logo turned -90 degrees.
			poi = this.poiManager
					.getPoiByIndex(poiIndex);
			if (poi != null) {
				POIlabel labelProperty = poi.getPoiLabelProperty();
				if (labelProperty != null) {
					Typeface titleFont = labelProperty.getLabelTitleFontType();
					if (titleFont != null) {
						this.popupTitlePortLandscapeRight.setTypeface(titleFont);
					} else
						this.popupTitlePortLandscapeRight
								.setTypeface(Typeface.DEFAULT);
					int titleFontSize = labelProperty.getLabelTitleFontSize();
					if (titleFontSize != -1)
						this.popupTitlePortLandscapeRight
								.setTextSize(TypedValue.COMPLEX_UNIT_PX, SpToPixels(titleFontSize));
					else

						this.popupTitlePortLandscapeRight
								.setTextSize(TypedValue.COMPLEX_UNIT_PX, SpToPixels(this.label_Title_Default_Size));
					String titleFontColor = labelProperty
							.getLabelTitleFontColor();
					if (titleFontColor != null) {
						Integer fontColor = null;
						try {
							fontColor = Color.parseColor(titleFontColor);
						} catch (Exception ex) {
						}
						if (fontColor != null)
							this.popupTitlePortLandscapeRight
									.setTextColor(fontColor);
					} else
						this.popupTitlePortLandscapeRight
								.setTextColor(Color.WHITE);
					Typeface descriptionFont = labelProperty
							.getLabelDescriptionFontType();
					if (descriptionFont != null) {
						popupDescritpionLandscapeRight
								.setTypeface(descriptionFont);
					} else
						popupDescritpionLandscapeRight
								.setTypeface(Typeface.DEFAULT);
					int descriptionFontSize = labelProperty
							.getLabelDescriptionFontSize();
					if (descriptionFontSize != -1)
						popupDescritpionLandscapeRight
								.setTextSize(TypedValue.COMPLEX_UNIT_PX, SpToPixels(descriptionFontSize));
					else
						popupDescritpionLandscapeRight
								.setTextSize(TypedValue.COMPLEX_UNIT_PX, SpToPixels(this.label_Description_Default_Size));
					String descriptionFontColor = labelProperty
							.getLabelDescriptionFontColor();
					if (descriptionFontColor != null) {
						Integer fontColor = null;
						try {
							fontColor = Color.parseColor(descriptionFontColor);
						} catch (Exception ex) {
						}
						if (fontColor != null)
							popupDescritpionLandscapeRight
									.setTextColor(fontColor);
					} else
						popupDescritpionLandscapeRight
								.setTextColor(Color.WHITE);
					// popup logo
					if (poi.getPoiLabelProperty().getLabellogoBitmap() != null) {

						this.poiPopupIconLOGOright.setBackgroundDrawable(UtilitiesFunctions
								.getRotatedImageFromBitmap(mContext, poi
										.getPoiLabelProperty()
										.getLabellogoBitmap(), -90));
					}
				} else {
					this.popupTitlePortLandscapeRight
							.setTypeface(Typeface.DEFAULT);
					this.popupTitlePortLandscapeRight
							.setTextSize(TypedValue.COMPLEX_UNIT_PX, SpToPixels(this.label_Title_Default_Size));
					this.popupTitlePortLandscapeRight.setTextColor(Color.WHITE);
					this.popupDescritpionLandscapeRight
							.setTypeface(Typeface.DEFAULT);
					this.popupDescritpionLandscapeRight
							.setTextSize(TypedValue.COMPLEX_UNIT_PX, SpToPixels(this.label_Description_Default_Size));
					this.popupDescritpionLandscapeRight
							.setTextColor(Color.WHITE);
				}
				// POI icon
				if (poi.getIconBitmap() != null) {

					poiPopupIconLandscapeRight.setBackgroundDrawable(UtilitiesFunctions
							.getRotatedImageFromBitmap(mContext,
									poi.getIconBitmap(), -90));
				}
				// title and description
				if (poi.getPoiLabelProperty() != null) {
					this.popupTitlePortLandscapeRight.setText(poi
							.getPoiLabelProperty().getLabelTitle());
					this.popupDescritpionLandscapeRight.setText(poi
							.getPoiLabelProperty().getLabelDescription());
				} else {
					this.popupTitlePortLandscapeRight.setText("");
					this.popupDescritpionLandscapeRight.setText("");
				}
			}

		}
		// actionList is refilled after styling. Clearing it first means a POI without actions, or
		// a null POI, leaves it empty, and the list tap handlers then ignore taps.
		// notifyDataSetChanged makes the list views using this adapter redraw from the new
		// contents.
		this.actionList.clear();
		if (poi != null && !poi.getPoiActionList().isEmpty())
			this.actionList.addAll(poi.getPoiActionList());
		this.actionListAdapter.notifyDataSetChanged();

	}

	
	/**
	 * Reports isPopupShowing as set by showCorrectOrientationPopup and cleared by
	 * removeCurrentPopup and resetDisplayState.
	 */
	protected synchronized boolean isPopupVisible() {
		return this.isPopupShowing;
	}

	/**
	 * Clears both flags without detaching any view. It suits a container whose children were
	 * already removed, for example by the video case of startAction, so the next show call takes
	 * its first-show path.
	 */
	protected void resetDisplayState() {
		this.isBottomLabelShowing = false;
		this.isPopupShowing = false;
	}

	//*************************************************
	// Show (or hide, for index -1) the bottom label of the given POI
	//************************************************* 
	protected void showBottomLabel(int poiIndex) {

		// Does nothing while isLabelAlowed is false. For a real index: if neither label nor popup
		// is showing, the label is attached, but when the last slide was DOWN the method returns
		// before refilling it. If the label is showing and in place, only its content is refilled.
		// With a popup showing, or the label slid out, only the index is recorded.
		if (isLabelAlowed) {
			if (poiIndex != -1) {
				this.lastPickedLabelIndex = poiIndex;
				int labelOrientation = getOrientation();
				if (!this.isBottomLabelShowing && !this.isPopupShowing) {
					showCorrectOrientationLabel(labelOrientation);
					if (this.global_animation_State != LABEL_ANIMATION_STATE_UP)
						return;
				} else if (this.isBottomLabelShowing
						&& !this.isPopupShowing
						&& this.global_animation_State == LABEL_ANIMATION_STATE_UP) {
					// the label is already visible, only its content changes
				} else
					return;
				updateLabelInfo(poiIndex);
			} else {
				// Index -1 removes the label only if one is showing for a picked POI. It then
				// stores -1, so the label tap handler and refreshForOrientation see no POI.
				if (this.isBottomLabelShowing
						&& this.lastPickedLabelIndex != -1)
					hideBottomLabel(getOrientation());

				this.lastPickedLabelIndex = poiIndex;
			}
		}
	}

	// remove the label of the given orientation from the container layout
	void hideBottomLabel(int orientation) {
		// Re-enables the arrow and text area before removal, so the label is touchable when
		// attached again. The per-orientation slide state is left unchanged. removeView ignores a
		// view that is not attached, so the flag is cleared either way.
		if (orientation == MODE_PORTRAIT) {
			this.arrowLableButtonPortrait.setEnabled(true);
			lableTouchLayoutPortrait.setEnabled(true);
			this.ARcontainerLayout.removeView(labelParentPortrait);
		} else if (orientation == MODE_LANDSCAPE_LEFT) {
			arrowLableButtonLandscapeLeft.setEnabled(true);
			lableTouchLayoutLandscapeLeft.setEnabled(true);
			this.ARcontainerLayout.removeView(labelParentLandscapeLeft);
		} else if (orientation == MODE_LANDSCAPE_RIGHT) {
			arrowLableButtonLandscapeRight.setEnabled(true);
			lableTouchLayoutLandscapeRight.setEnabled(true);
			this.ARcontainerLayout.removeView(labelParentLandscapeRight);
		}
		this.isBottomLabelShowing = false;
	}

}
