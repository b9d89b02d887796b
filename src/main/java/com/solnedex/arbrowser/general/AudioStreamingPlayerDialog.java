/*
 * Streams audio from a URL in a translucent dialog with play/pause, stop and close buttons. The
 * constructor loads button and background images, builds a layout in code, wires the buttons and
 * starts preparing the player without blocking. The layout is portrait for tablets and portrait
 * phones, or one of two landscape layouts with rotated icons and vertical text. Playback state
 * lives in the mediaPlayer field and the isPreparing and isStopPressed flags, which onClick and
 * the MediaPlayer callbacks read and change. onPrepared starts playback on its own. Each UI update
 * branches on isTablet and currentOrientation to pick the label view and the icon rotation.
 */
package com.solnedex.arbrowser.general;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

/**
 * Implements the click, prepared, error and completion listeners itself, so one object holds the
 * player and the views that every callback updates.
 */
class AudioStreamingPlayerDialog extends Dialog implements
		View.OnClickListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnCompletionListener {

	/**
	 * Orientation codes compared with the constructor's orientation argument. They choose the
	 * layout builder, which label view is used and the play/pause icon rotation: none for 0, 90
	 * degrees for 1, -90 degrees for 2.
	 */
	private static final int MODE_PORTRAIT = 0;
	private static final int MODE_LANDSCAPE_LEFT = 1;
	private static final int MODE_LANDSCAPE_RIGHT = 2;

	/**
	 * Set only when stop halts playback. It tells the next play tap to prepare the stopped player
	 * again instead of calling start(), and is cleared once that preparation has been requested.
	 */
	private boolean isStopPressed = false;
	/**
	 * True from each prepareAsync() call until onPrepared runs. While it is true, play/pause taps
	 * are ignored because the player can neither start nor pause before it is prepared.
	 */
	private boolean isPreparing = false;
	/**
	 * When true, the portrait layout with larger sizes is used whatever the orientation, and every
	 * later branch treats the device as portrait.
	 */
	private boolean isTablet = false;
	private String audioURL;
	/**
	 * Parsed from audioURL in loadAudio and kept so the stop-then-play path can hand the same
	 * source back to the player.
	 */
	private Uri myUri;

	/**
	 * Null before loadAudio, after a failed load, after an error callback and after close or
	 * cancel. The play and stop branches of onClick check for it.
	 */
	private MediaPlayer mediaPlayer = null;

	Context context;

	private Button playAndPauseButton;
	private Button stopButton;
	private Button closeButton;

	/**
	 * Created only by initPortraitView, so it is null in both landscape layouts.
	 */
	private TextView loadingTitlePortrait;
	/**
	 * Created only by the two landscape builders and null for tablets and portrait phones. Code
	 * reads it only after the isTablet and portrait checks have ruled those cases out.
	 */
	private VerticalTextView loadingTitleLandscape;

	private ProgressBar roundBar;

	private int currentOrientation;

	/**
	 * Gets an empty message with what 0 when the dialog is closed by its button or cancelled. It
	 * must be non-null, because both paths send to it without a check.
	 */
	private Handler ResumeBotomLabelHandler;

	/**
	 * Kept as bitmaps so the landscape layouts can rotate them. Each icon change wraps them in a
	 * new BitmapDrawable or a rotated drawable.
	 */
	private Bitmap playButtonImage;
	private Bitmap pauseButtonImage;
	private Bitmap stopButtonImage;
	
	/**
	 * Used as drawables in every layout. Only the choice of background depends on orientation.
	 */
	private Drawable closeButtonImage;
	private Drawable portaritBGimage;
	private Drawable landscapeBGimage;

	
	public AudioStreamingPlayerDialog(Context context,
									  String audioURL, 
									  int orientation,
									  Handler ResumeBotomLabelHandler,
									  boolean isTablet) {
		// Translucent theme without a title bar, so only the background box shows over the screen
		// beneath.
		super(context, android.R.style.Theme_Translucent_NoTitleBar);

		this.context = context;
		this.audioURL = audioURL;
		this.currentOrientation = orientation;
		this.ResumeBotomLabelHandler = ResumeBotomLabelHandler;
		this.isTablet = isTablet;

		// Must come before setContentView, because Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The images load before any layout is built, because every layout builder puts them on
		// its box and buttons.
		playButtonImage = UtilitiesFunctions.getImageBitmapFromRawFolder(this.context, "images/play_button.png");
		pauseButtonImage = UtilitiesFunctions.getImageBitmapFromRawFolder(this.context, "images/pause_button.png");
		stopButtonImage = UtilitiesFunctions.getImageBitmapFromRawFolder(this.context, "images/stop_button.png");
		
		closeButtonImage = UtilitiesFunctions.getImageDrawableFromRawFolder(this.context, "images/close_button_icon.png");
		portaritBGimage = UtilitiesFunctions.getImageDrawableFromRawFolder(this.context, "images/audio_portrait_bg.png");
		landscapeBGimage = UtilitiesFunctions.getImageDrawableFromRawFolder(this.context, "images/audio_landscape_bg.png");
		
		LinearLayout mainView = null;

		// All arguments are dp values except the last, which is a text size in sp. With the tablet
		// values the box is 450 dp wide and 260 dp tall, 150 dp down from the top.
		if (isTablet) {
			mainView = this.initPortraitView(260, 450, 150, 40, 80, 30, 40, 8, 8, 50, 40, 23);
			setContentView(mainView);
		} else {
			// For phones, orientation must be one of the three MODE values. Only these build a
			// layout and create the buttons that initPlayerButtons and loadAudio use.
			if (currentOrientation == MODE_PORTRAIT) {
				mainView = this.initPortraitView(160, 250, 150, 35, 45, 15, 28, 5, 5, 35, 25, 12);
				setContentView(mainView);
			} else if (currentOrientation == MODE_LANDSCAPE_LEFT) {
				// Landscape passes 250 as the height and 160 as the width, so the box is tall and
				// narrow to suit the rotated icons and vertical label.
				mainView = this.initLandscapeLeftView(250, 160, 50, 35, 45, 15, 28, 5, 5, 35, 25, 12);
				setContentView(mainView);
			} else if (currentOrientation == MODE_LANDSCAPE_RIGHT) {
				mainView = this.initLandscapeRightView(259, 160, 50, 35, 45, 15, 28, 5, 5, 35, 25, 12);
				setContentView(mainView);
			}
		}

		// Order matters. initPlayerButtons needs the views just created and sets them hidden, then
		// loadAudio replaces that hidden state with the loading state.
		initPlayerButtons();
		loadAudio();
	}

	/**
	 * Converts dp to pixels with the screen density and rounds to a whole pixel; for example, 35
	 * dp at density 1.5 gives 52.5, which rounds to 53. Callers cast the result to int, so
	 * rounding here prevents truncation to 52.
	 */
	private float dpiToPixels(float dpi) {
		return Math.round(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dpi, context.getResources()
						.getDisplayMetrics()));
	}

	/**
	 * Same conversion for sp, which also applies the user's font scale; for example, 12 sp at a
	 * scaled density of 2.0 gives 24.
	 */
	private float SpToPixels(float sp) {
		return Math.round(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, sp, context.getResources()
						.getDisplayMetrics()));
	}

	/**
	 * Builds a full-screen layout around a fixed-size box with the portrait background. The box
	 * holds a centred row of play/pause then stop, a close button at the top right, and a label
	 * with a spinner below the row. The parameter mainViewLeftMargin is applied as the box's top
	 * margin.
	 */
	private LinearLayout initPortraitView(int dialogHeight,
			int dialogWidth, int mainViewLeftMargin,
			int buttonRowTopMargin, int playButtonRadius,
			int playButtonRightMargin, int controlButtonRadius,
			int controlButtonTopMargin, int controlButtonRightMargin,
			int labelTopMargin, int progressBarRadius, int labelTextSize) {

		LinearLayout mainView = new LinearLayout(this.context);
		mainView.setGravity(Gravity.CENTER_HORIZONTAL);
		ViewGroup.LayoutParams mainLinearParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mainView.setLayoutParams(mainLinearParams);

		// The box size is fixed in dp, and its children are placed inside it by RelativeLayout
		// rules.
		RelativeLayout clipingBox = new RelativeLayout(this.context);
		LinearLayout.LayoutParams clipingBoxParams = new LinearLayout.LayoutParams(
				new ViewGroup.LayoutParams((int) dpiToPixels(dialogWidth),
						(int) dpiToPixels(dialogHeight)));
		clipingBoxParams.setMargins(0, (int) dpiToPixels(mainViewLeftMargin),
				0, 0);
		clipingBox.setLayoutParams(clipingBoxParams);
		clipingBox.setBackgroundDrawable(portaritBGimage);
		mainView.addView(clipingBox);

		LinearLayout playAndPauseAndStopLayout = new LinearLayout(this.context);
		playAndPauseAndStopLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		playAndPauseAndStopLayout.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams playAndPauseAndStopLayoutParams = new RelativeLayout.LayoutParams(
				new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		playAndPauseAndStopLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		playAndPauseAndStopLayoutParams.setMargins(0, (int) dpiToPixels(buttonRowTopMargin), 0, 0);
		playAndPauseAndStopLayout.setLayoutParams(playAndPauseAndStopLayoutParams);
		// This id lets the loading row be placed BELOW the button row. It only has to be unique
		// within the box.
		playAndPauseAndStopLayout.setId(1);
		clipingBox.addView(playAndPauseAndStopLayout);

		playAndPauseButton = new Button(this.context);
		// Play and stop both use playButtonRadius for width and height, so both are square. The
		// gap between them is the play button's right margin.
		LinearLayout.LayoutParams playButtonParams = new LinearLayout.LayoutParams(
				new ViewGroup.LayoutParams((int) dpiToPixels(playButtonRadius),
						(int) dpiToPixels(playButtonRadius)));
		playButtonParams.setMargins(0, 0,
				(int) dpiToPixels(playButtonRightMargin), 0);
		playAndPauseButton.setLayoutParams(playButtonParams);
		playAndPauseButton.setBackgroundDrawable(new BitmapDrawable(playButtonImage));
		playAndPauseAndStopLayout.addView(playAndPauseButton);

		stopButton = new Button(this.context);
		LinearLayout.LayoutParams stopButtonParams = new LinearLayout.LayoutParams(
				new ViewGroup.LayoutParams((int) dpiToPixels(playButtonRadius),
						(int) dpiToPixels(playButtonRadius)));
		stopButton.setLayoutParams(stopButtonParams);
		stopButton.setBackgroundDrawable(new BitmapDrawable(stopButtonImage));
		playAndPauseAndStopLayout.addView(stopButton);

		closeButton = new Button(this.context);
		closeButton.setBackgroundDrawable(closeButtonImage);
		RelativeLayout.LayoutParams closeButtontParams = new RelativeLayout.LayoutParams(
				new ViewGroup.LayoutParams(
						(int) dpiToPixels(controlButtonRadius),
						(int) dpiToPixels(controlButtonRadius)));
		// Close sits at the box's top right, inset by controlButtonTopMargin and
		// controlButtonRightMargin.
		closeButtontParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeButtontParams.setMargins(0, (int) dpiToPixels(controlButtonTopMargin),
				(int) dpiToPixels(controlButtonRightMargin), 0);
		closeButton.setLayoutParams(closeButtontParams);
		clipingBox.addView(closeButton);

		LinearLayout loadingPortraitLayout = new LinearLayout(this.context);
		loadingPortraitLayout.setGravity(Gravity.CENTER);
		loadingPortraitLayout.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams loadingPortraitLayoutParams = new RelativeLayout.LayoutParams(
				new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		loadingPortraitLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		loadingPortraitLayoutParams.setMargins(0, (int) dpiToPixels(labelTopMargin), 0, 0);
		// With the phone values the label row sits 35 dp below the bottom of the button row.
		loadingPortraitLayoutParams.addRule(RelativeLayout.BELOW, playAndPauseAndStopLayout.getId());
		loadingPortraitLayout.setLayoutParams(loadingPortraitLayoutParams);

		loadingTitlePortrait = new TextView(this.context);
		RelativeLayout.LayoutParams loadingTitlePortraitParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		loadingTitlePortrait.setLayoutParams(loadingTitlePortraitParams);
		loadingTitlePortrait.setText("Loading..");
		loadingTitlePortrait.setTextColor(Color.WHITE);
		// setTextSize(float) reads the size as sp, so labelTextSize scales with the user's font
		// setting.
		loadingTitlePortrait.setTextSize(labelTextSize);
		loadingPortraitLayout.addView(loadingTitlePortrait);
		
		roundBar = new ProgressBar(this.context);
		roundBar.setIndeterminate(true);
		RelativeLayout.LayoutParams roundBarLayoutParams = new RelativeLayout.LayoutParams(
				(int) dpiToPixels(progressBarRadius), (int) dpiToPixels(progressBarRadius));
		roundBar.setLayoutParams(roundBarLayoutParams);
		loadingPortraitLayout.addView(roundBar);

		clipingBox.addView(loadingPortraitLayout);

		return mainView;
	}

	/**
	 * Layout for MODE_LANDSCAPE_LEFT. The box hugs the right screen edge, the buttons stack
	 * vertically at the box's right side and close sits at the bottom right. The loading label and
	 * spinner form a column to the left of the buttons, and the play icon is rotated 90 degrees.
	 */
	private LinearLayout initLandscapeLeftView(int dialogHeight,
			int dialogWidth, int mainViewRightMargin,
			int buttonRowRightMargin, int playButtonRadius,
			int playButtonBottomMargin, int controlButtonRadius,
			int controlButtonRightMargin, int controlButtonBottomMargin,
			int loadingLabelRightMargin, int progressBarRadius,
			int labelTextSize) {

		LinearLayout mainView = new LinearLayout(this.context);
		mainView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		ViewGroup.LayoutParams mainLinearParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mainView.setLayoutParams(mainLinearParams);

		RelativeLayout clipingBox = new RelativeLayout(this.context);
		LinearLayout.LayoutParams clipingBoxParams = new LinearLayout.LayoutParams(
				new ViewGroup.LayoutParams((int) dpiToPixels(dialogWidth),
						(int) dpiToPixels(dialogHeight)));
		// mainViewRightMargin, 50 dp on phones, keeps the box away from the right screen edge.
		clipingBoxParams.setMargins(0, 0, (int) dpiToPixels(mainViewRightMargin), 0);
		clipingBox.setLayoutParams(clipingBoxParams);
		clipingBox.setBackgroundDrawable(landscapeBGimage);
		mainView.addView(clipingBox);

		LinearLayout playAndPauseAndStopLayout = new LinearLayout(this.context);
		playAndPauseAndStopLayout.setGravity(Gravity.CENTER_VERTICAL);
		playAndPauseAndStopLayout.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams playAndPauseAndStopLayoutParams = new RelativeLayout.LayoutParams(
				new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		playAndPauseAndStopLayoutParams
				.addRule(RelativeLayout.CENTER_VERTICAL);
		playAndPauseAndStopLayoutParams
				.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		playAndPauseAndStopLayoutParams.setMargins(0, 0,
				(int) dpiToPixels(buttonRowRightMargin), 0);
		playAndPauseAndStopLayout
				.setLayoutParams(playAndPauseAndStopLayoutParams);
		// Id 2 anchors the loading column, which is placed LEFT_OF this stack.
		playAndPauseAndStopLayout.setId(2);
		clipingBox.addView(playAndPauseAndStopLayout);

		playAndPauseButton = new Button(this.context);
		LinearLayout.LayoutParams playButtonParams = new LinearLayout.LayoutParams(
				new ViewGroup.LayoutParams((int) dpiToPixels(playButtonRadius),
						(int) dpiToPixels(playButtonRadius)));
		// Play comes first in the vertical stack, so its bottom margin is the gap above stop.
		playButtonParams.setMargins(0, 0, 0,
				(int) dpiToPixels(playButtonBottomMargin));
		playAndPauseButton.setLayoutParams(playButtonParams);
		playAndPauseButton.setBackgroundDrawable(UtilitiesFunctions.getRotatedImageFromBitmap(this.context, playButtonImage, 90));
		playAndPauseAndStopLayout.addView(playAndPauseButton);

		stopButton = new Button(this.context);
		LinearLayout.LayoutParams stopButtonParams = new LinearLayout.LayoutParams(
				new ViewGroup.LayoutParams((int) dpiToPixels(playButtonRadius),
						(int) dpiToPixels(playButtonRadius)));
		stopButton.setLayoutParams(stopButtonParams);
		// Unlike play/pause, the stop icon is used without rotation.
		stopButton.setBackgroundDrawable(new BitmapDrawable(stopButtonImage));
		playAndPauseAndStopLayout.addView(stopButton);

		closeButton = new Button(this.context);
		closeButton.setBackgroundDrawable(closeButtonImage);
		RelativeLayout.LayoutParams closeButtontParams = new RelativeLayout.LayoutParams(
				new ViewGroup.LayoutParams(
						(int) dpiToPixels(controlButtonRadius),
						(int) dpiToPixels(controlButtonRadius)));
		closeButtontParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeButtontParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		closeButtontParams.setMargins(0, 0,
				(int) dpiToPixels(controlButtonRightMargin),
				(int) dpiToPixels(controlButtonBottomMargin));
		closeButton.setLayoutParams(closeButtontParams);
		clipingBox.addView(closeButton);

		LinearLayout loadingPortraitLayout = new LinearLayout(this.context);
		loadingPortraitLayout.setGravity(Gravity.CENTER);
		loadingPortraitLayout.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams loadingPortraitLayoutParams = new RelativeLayout.LayoutParams(
				new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		loadingPortraitLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		loadingPortraitLayoutParams.setMargins(0, 0, (int) dpiToPixels(loadingLabelRightMargin), 0);
		loadingPortraitLayoutParams.addRule(RelativeLayout.LEFT_OF, playAndPauseAndStopLayout.getId());
		loadingPortraitLayout.setLayoutParams(loadingPortraitLayoutParams);

		// This layout passes true and the right-hand layout passes false. loadAudio and onClick
		// reuse this same view for every status text.
		loadingTitleLandscape = new VerticalTextView(this.context, true);
		RelativeLayout.LayoutParams loadingTitlePortraitParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		loadingTitleLandscape.setLayoutParams(loadingTitlePortraitParams);
		loadingTitleLandscape.setText("Loading..");
		loadingTitleLandscape.setTextColor(Color.WHITE);
		loadingTitleLandscape.setTextSize(labelTextSize);
		loadingPortraitLayout.addView(loadingTitleLandscape);

		roundBar = new ProgressBar(this.context);
		roundBar.setIndeterminate(true);
		RelativeLayout.LayoutParams roundBarLayoutParams = new RelativeLayout.LayoutParams(
				(int) dpiToPixels(progressBarRadius), (int) dpiToPixels(progressBarRadius));
		roundBar.setLayoutParams(roundBarLayoutParams);
		loadingPortraitLayout.addView(roundBar);

		clipingBox.addView(loadingPortraitLayout);

		return mainView;
	}

	/**
	 * Mirror of the left landscape layout for MODE_LANDSCAPE_RIGHT. The box sits against the left
	 * screen edge, the buttons run down its left side and close sits at the top left. The loading
	 * column is to the right of the buttons, and the play icon is rotated -90 degrees.
	 */
	private LinearLayout initLandscapeRightView(int dialogHeight,
			int dialogWidth, int mainViewLeftMargin,
			int buttonRowLeftMargin, int playButtonRadius,
			int playButtonTopMargin, int controlButtonRadius,
			int controlButtonLeftMargin, int controlButtonTopMargin,
			int loadingLabelLeftMargin, int progressBarRadius,
			int labelTextSize) {

		LinearLayout mainView = new LinearLayout(this.context);
		mainView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		ViewGroup.LayoutParams mainLinearParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mainView.setLayoutParams(mainLinearParams);

		RelativeLayout clipingBox = new RelativeLayout(this.context);
		LinearLayout.LayoutParams clipingBoxParams = new LinearLayout.LayoutParams(
				new ViewGroup.LayoutParams((int) dpiToPixels(dialogWidth),
						(int) dpiToPixels(dialogHeight)));
		clipingBoxParams
				.setMargins((int) dpiToPixels(mainViewLeftMargin), 0, 0, 0);
		clipingBox.setLayoutParams(clipingBoxParams);
		clipingBox.setBackgroundDrawable(landscapeBGimage);
		mainView.addView(clipingBox);

		LinearLayout playAndPauseAndStopLayout = new LinearLayout(this.context);
		playAndPauseAndStopLayout.setGravity(Gravity.CENTER_VERTICAL);
		playAndPauseAndStopLayout.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams playAndPauseAndStopLayoutParams = new RelativeLayout.LayoutParams(
				new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		playAndPauseAndStopLayoutParams
				.addRule(RelativeLayout.CENTER_VERTICAL);
		playAndPauseAndStopLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		playAndPauseAndStopLayoutParams.setMargins((int) dpiToPixels(buttonRowLeftMargin), 0, 0, 0);
		playAndPauseAndStopLayout
				.setLayoutParams(playAndPauseAndStopLayoutParams);
		playAndPauseAndStopLayout.setId(3);
		clipingBox.addView(playAndPauseAndStopLayout);

		playAndPauseButton = new Button(this.context);
		playAndPauseButton.setBackgroundDrawable(UtilitiesFunctions.getRotatedImageFromBitmap(this.context, playButtonImage, -90));
		LinearLayout.LayoutParams playButtonParams = new LinearLayout.LayoutParams(
				new ViewGroup.LayoutParams((int) dpiToPixels(playButtonRadius),
						(int) dpiToPixels(playButtonRadius)));
		// In this layout play is added below stop, so its top margin is the gap between the two.
		playButtonParams.setMargins(0, (int) dpiToPixels(playButtonTopMargin), 0, 0);
		playAndPauseButton.setLayoutParams(playButtonParams);

		stopButton = new Button(this.context);
		stopButton.setBackgroundDrawable(new BitmapDrawable(stopButtonImage));
		LinearLayout.LayoutParams stopButtonParams = new LinearLayout.LayoutParams(
				new ViewGroup.LayoutParams((int) dpiToPixels(playButtonRadius),
						(int) dpiToPixels(playButtonRadius)));
		stopButton.setLayoutParams(stopButtonParams);
		// Stop is added before play, so the stack order here is the reverse of the left landscape
		// layout.
		playAndPauseAndStopLayout.addView(stopButton);
		playAndPauseAndStopLayout.addView(playAndPauseButton);

		closeButton = new Button(this.context);
		closeButton.setBackgroundDrawable(closeButtonImage);
		RelativeLayout.LayoutParams closeButtontParams = new RelativeLayout.LayoutParams(
				new ViewGroup.LayoutParams(
						(int) dpiToPixels(controlButtonRadius),
						(int) dpiToPixels(controlButtonRadius)));
		// Close sits at the box's top left, inset by controlButtonLeftMargin and
		// controlButtonTopMargin.
		closeButtontParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		closeButtontParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		closeButtontParams.setMargins((int) dpiToPixels(controlButtonLeftMargin),
				(int) dpiToPixels(controlButtonTopMargin), 0, 0);
		closeButton.setLayoutParams(closeButtontParams);
		clipingBox.addView(closeButton);

		LinearLayout loadingPortraitLayout = new LinearLayout(this.context);
		loadingPortraitLayout.setGravity(Gravity.CENTER_VERTICAL);
		loadingPortraitLayout.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams loadingPortraitLayoutParams = new RelativeLayout.LayoutParams(
				new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		loadingPortraitLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		loadingPortraitLayoutParams.setMargins((int) dpiToPixels(loadingLabelLeftMargin), 0, 0, 0);
		// The loading column is placed RIGHT_OF the button stack, which has id 3.
		loadingPortraitLayoutParams.addRule(RelativeLayout.RIGHT_OF, playAndPauseAndStopLayout.getId());
		loadingPortraitLayout.setLayoutParams(loadingPortraitLayoutParams);

		loadingTitleLandscape = new VerticalTextView(this.context, false);
		RelativeLayout.LayoutParams loadingTitlePortraitParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Adds a fixed 4 dp gap after the vertical label within the column.
		loadingTitlePortraitParams.setMargins(0, 0, (int) dpiToPixels(4), 0);
		loadingTitleLandscape.setLayoutParams(loadingTitlePortraitParams);
		loadingTitleLandscape.setText("Loading..");
		loadingTitleLandscape.setTextColor(Color.WHITE);
		loadingTitleLandscape.setTextSize(labelTextSize);
		loadingPortraitLayout.addView(loadingTitleLandscape);

		roundBar = new ProgressBar(this.context);
		roundBar.setIndeterminate(true);
		RelativeLayout.LayoutParams roundBarLayoutParams = new RelativeLayout.LayoutParams(
				(int) dpiToPixels(progressBarRadius), (int) dpiToPixels(progressBarRadius));
		roundBar.setLayoutParams(roundBarLayoutParams);
		loadingPortraitLayout.addView(roundBar);

		clipingBox.addView(loadingPortraitLayout);

		return mainView;
	}

	/**
	 * Makes this dialog the click listener for all three buttons and hides the status label and
	 * spinner. Tablets and portrait phones hide the portrait label; the landscape layouts hide the
	 * vertical one.
	 */
	private void initPlayerButtons() {

		this.playAndPauseButton.setOnClickListener(this);
		this.stopButton.setOnClickListener(this);
		this.closeButton.setOnClickListener(this);

		if(this.isTablet){
			this.loadingTitlePortrait.setVisibility(View.INVISIBLE);
		}else if (this.currentOrientation == MODE_PORTRAIT)
			this.loadingTitlePortrait.setVisibility(View.INVISIBLE);
		else
			this.loadingTitleLandscape.setVisibility(View.INVISIBLE);

		// GONE rather than INVISIBLE, so the spinner takes no space in the label row until loading
		// begins.
		roundBar.setVisibility(View.GONE);
	}

	/**
	 * Creates the player, points it at the URL, registers this dialog for its events and starts
	 * preparing without blocking. The UI then shows the pause icon and a loading label, because
	 * onPrepared starts playback by itself.
	 */
	private void loadAudio() {
		try {
			this.myUri = Uri.parse(this.audioURL);

			mediaPlayer = new MediaPlayer();
			// The stream type is set before preparation, while the player is still being
			// configured.
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDataSource(this.context, myUri);

			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setOnCompletionListener(this);
			// Set before prepareAsync, so a tap that arrives during preparation is already
			// blocked.
			isPreparing = true;
			mediaPlayer.prepareAsync();

			if(this.isTablet){
				playAndPauseButton.setBackgroundDrawable(new BitmapDrawable(pauseButtonImage));
				loadingTitlePortrait.setVisibility(View.VISIBLE);
				loadingTitlePortrait.setText("Loading...");
			}else if (currentOrientation == MODE_PORTRAIT) {
				playAndPauseButton.setBackgroundDrawable(new BitmapDrawable(pauseButtonImage));
				loadingTitlePortrait.setVisibility(View.VISIBLE);
				loadingTitlePortrait.setText("Loading...");
			} else if (currentOrientation == MODE_LANDSCAPE_LEFT) {
				playAndPauseButton.setBackgroundDrawable(UtilitiesFunctions.getRotatedImageFromBitmap(this.context, pauseButtonImage, 90));
				loadingTitleLandscape.setVisibility(View.VISIBLE);
				loadingTitleLandscape.setText("Loading...");
			} else if (currentOrientation == MODE_LANDSCAPE_RIGHT) {
				playAndPauseButton.setBackgroundDrawable(UtilitiesFunctions.getRotatedImageFromBitmap(this.context, pauseButtonImage, -90));
				loadingTitleLandscape.setVisibility(View.VISIBLE);
				loadingTitleLandscape.setText("Loading...");
			}

			roundBar.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			Log.e("SampleApp", "Failed to invoke audio", e);
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
			Toast.makeText(this.context, "Unable to play file !", Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public void onClick(View v) {
		// Play/pause acts only when a player exists and is not preparing. Stop needs only a
		// player, and close always acts.
		if (v == playAndPauseButton && mediaPlayer != null && !isPreparing) {
			// isPlaying() is false while paused, after stop and after completion, so each of these
			// cases takes this branch. After completion, start() plays again from
			// the beginning.
			if (!mediaPlayer.isPlaying()) {
				if(this.isTablet){
					playAndPauseButton.setBackgroundDrawable(new BitmapDrawable(pauseButtonImage));
					loadingTitlePortrait.setVisibility(View.VISIBLE);
					loadingTitlePortrait.setText("Playing...");
				}else if (currentOrientation == MODE_PORTRAIT) {
					playAndPauseButton.setBackgroundDrawable(new BitmapDrawable(pauseButtonImage));
					loadingTitlePortrait.setVisibility(View.VISIBLE);
					loadingTitlePortrait.setText("Playing...");
				} else if (currentOrientation == MODE_LANDSCAPE_LEFT) {
					playAndPauseButton.setBackgroundDrawable(UtilitiesFunctions.getRotatedImageFromBitmap(this.context, pauseButtonImage, 90));
					loadingTitleLandscape.setVisibility(View.VISIBLE);
					loadingTitleLandscape.setText("Playing..");
				} else if (currentOrientation == MODE_LANDSCAPE_RIGHT) {
					playAndPauseButton.setBackgroundDrawable(UtilitiesFunctions.getRotatedImageFromBitmap(this.context, pauseButtonImage, -90));
					loadingTitleLandscape.setVisibility(View.VISIBLE);
					loadingTitleLandscape.setText("Playing...");
				}

				// A stopped player must be prepared again before it can start. This path prepares
				// asynchronously, replaces the Playing text just set with Loading, shows the
				// spinner and leaves onPrepared to start playback.
				if (isStopPressed) {
					try {
						mediaPlayer.setDataSource(this.context, myUri);
					} catch (IllegalArgumentException e) {

					} catch (SecurityException e) {

					} catch (IllegalStateException e) {

					} catch (IOException e) {

					}

					if(this.isTablet){
						loadingTitlePortrait.setVisibility(View.VISIBLE);
						loadingTitlePortrait.setText("Loading..");
					}else if (this.currentOrientation == MODE_PORTRAIT) {
						loadingTitlePortrait.setVisibility(View.VISIBLE);
						loadingTitlePortrait.setText("Loading..");
					} else {
						loadingTitleLandscape.setVisibility(View.VISIBLE);
						loadingTitleLandscape.setText("Loading..");
					}

					roundBar.setVisibility(View.VISIBLE);
					isPreparing = true;
					mediaPlayer.prepareAsync();
					isStopPressed = false;
				} else {
					// A paused or completed player resumes with start() and needs no new
					// preparation.
					mediaPlayer.start();
				}
			} else {
				// While playing, the tap shows Paused! and switches back to the play icon before
				// pausing.
				if(this.isTablet){
					loadingTitlePortrait.setVisibility(View.VISIBLE);
					loadingTitlePortrait.setText("Paused!");
					playAndPauseButton.setBackgroundDrawable(new BitmapDrawable(playButtonImage));
				}else if (this.currentOrientation == MODE_PORTRAIT) {
					loadingTitlePortrait.setVisibility(View.VISIBLE);
					loadingTitlePortrait.setText("Paused!");
					playAndPauseButton.setBackgroundDrawable(new BitmapDrawable(playButtonImage));
				} else if (this.currentOrientation == MODE_LANDSCAPE_LEFT) {
					loadingTitleLandscape.setVisibility(View.VISIBLE);
					loadingTitleLandscape.setText("Paused!");
					playAndPauseButton.setBackgroundDrawable(UtilitiesFunctions.getRotatedImageFromBitmap(this.context, playButtonImage, 90));
				} else if (this.currentOrientation == MODE_LANDSCAPE_RIGHT) {
					loadingTitleLandscape.setVisibility(View.VISIBLE);
					loadingTitleLandscape.setText("Paused!");
					playAndPauseButton.setBackgroundDrawable(UtilitiesFunctions.getRotatedImageFromBitmap(this.context, playButtonImage, -90));
				}

				mediaPlayer.pause();
			}
		} else if (v == stopButton && mediaPlayer != null) {
			// Stop acts only while playing. A paused player is left as it is with the flag still
			// false, so the next play tap resumes from the paused position.
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				// Marks the player as stopped, so the next play tap goes through the prepare-again
				// path.
				isStopPressed = true;

				if(this.isTablet){
					loadingTitlePortrait.setVisibility(View.INVISIBLE);
					playAndPauseButton.setBackgroundDrawable(new BitmapDrawable(playButtonImage));
				}else if (this.currentOrientation == MODE_PORTRAIT) {
					loadingTitlePortrait.setVisibility(View.INVISIBLE);
					playAndPauseButton.setBackgroundDrawable(new BitmapDrawable(playButtonImage));
				} else if (this.currentOrientation == MODE_LANDSCAPE_LEFT) {
					loadingTitleLandscape.setVisibility(View.INVISIBLE);
					playAndPauseButton.setBackgroundDrawable(UtilitiesFunctions.getRotatedImageFromBitmap(this.context, playButtonImage, 90));
				} else if (this.currentOrientation == MODE_LANDSCAPE_RIGHT) {
					loadingTitleLandscape.setVisibility(View.INVISIBLE);
					playAndPauseButton.setBackgroundDrawable(UtilitiesFunctions.getRotatedImageFromBitmap(this.context, playButtonImage, -90));
				}
			}
		} else if (v == closeButton) {
			
			// Stops playback if it is running, then resets and releases the player before the
			// dialog goes away. The null check covers a player already released after an error or
			// a failed load.
			if(mediaPlayer != null){
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}

				mediaPlayer.reset();
				mediaPlayer.release();
				mediaPlayer = null;
			}

			// The handler is notified before dismissing. dismiss() does not call cancel(), so this
			// path sends exactly one message.
			this.ResumeBotomLabelHandler.sendEmptyMessage(0);
			this.dismiss();
		}

	}

	/**
	 * Dialog.cancel() dismisses the dialog, and dismiss() does not call back into cancel(), so the
	 * release and the message happen once per cancel. Unlike close, the player is released without
	 * stop() or reset().
	 */
	@Override
	public void cancel() {
		// Back key or outside touch: release the player and notify the handler as close does.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		this.ResumeBotomLabelHandler.sendEmptyMessage(0);
		super.cancel();
	}

	/**
	 * Runs when playback reaches the end. It restores the idle look (play icon, hidden label, no
	 * spinner) and leaves isStopPressed false, so the next play tap calls start().
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		if(this.isTablet){
			loadingTitlePortrait.setVisibility(View.INVISIBLE);
			playAndPauseButton.setBackgroundDrawable(new BitmapDrawable(playButtonImage));
		}else if (this.currentOrientation == MODE_PORTRAIT) {
			loadingTitlePortrait.setVisibility(View.INVISIBLE);
			playAndPauseButton.setBackgroundDrawable(new BitmapDrawable(playButtonImage));
		} else if (this.currentOrientation == MODE_LANDSCAPE_LEFT) {
			loadingTitleLandscape.setVisibility(View.INVISIBLE);
			playAndPauseButton.setBackgroundDrawable(UtilitiesFunctions.getRotatedImageFromBitmap(this.context, playButtonImage, 90));
		} else if (this.currentOrientation == MODE_LANDSCAPE_RIGHT) {
			loadingTitleLandscape.setVisibility(View.INVISIBLE);
			playAndPauseButton.setBackgroundDrawable(UtilitiesFunctions.getRotatedImageFromBitmap(this.context, playButtonImage, -90));
		}

		roundBar.setVisibility(View.GONE);
	}

	/**
	 * Releases and nulls the player, so later play and stop taps are ignored and close only
	 * notifies and dismisses. Returning true marks the error as handled, which stops MediaPlayer
	 * from also calling onCompletion.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		mediaPlayer.stop();
		mediaPlayer.reset();
		mediaPlayer.release();
		mediaPlayer = null;
		Toast.makeText(this.context, "Unable to play file !", Toast.LENGTH_SHORT)
				.show();
		return true;
	}

	/**
	 * Runs once preparation finishes, both after loadAudio and after the stop-then-play path. It
	 * clears isPreparing first so play/pause taps work again, then starts the mediaPlayer field
	 * (the same object passed in as player) and shows Playing in the current layout's label.
	 */
	@Override
	public void onPrepared(MediaPlayer player) {
		isPreparing = false;
		mediaPlayer.start();

		if(this.isTablet){
			loadingTitlePortrait.setVisibility(View.VISIBLE);
			loadingTitlePortrait.setText("Playing...");
		}else if (this.currentOrientation == MODE_PORTRAIT) {
			loadingTitlePortrait.setVisibility(View.VISIBLE);
			loadingTitlePortrait.setText("Playing...");
		} else {
			loadingTitleLandscape.setVisibility(View.VISIBLE);
			loadingTitleLandscape.setText("Playing...");
		}

		roundBar.setVisibility(View.GONE);
	}
}
