/*
 * Streams a video from a URI string inside a full-window translucent dialog, with play/pause,
 * stop, seek and close controls whose views are all built in code. The constructor loads the
 * button images, builds one of two layouts picked by a flag, wires every listener to the dialog
 * itself and starts playback at once. Once the player is prepared, a background thread keeps
 * copying the playback position into the seek bar until the shared volatile updating flag turns
 * false, while the seeking flag holds that copying off during a drag. Closing dismisses the dialog
 * and sends an empty message with what 0 to the supplied handler, if there is one.
 */
package com.solnedex.arbrowser.general;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

/**
 * The dialog is its own listener for button clicks, seek bar changes and the player's prepared,
 * completion and error events, so all of the callbacks below read and write the same fields.
 */
class VideoStreamingPlayerTopDialog extends Dialog implements OnClickListener,
		OnPreparedListener, OnErrorListener, OnSeekBarChangeListener, OnCompletionListener {

	/* Helpers */
	protected Context context;
	
	/**
	 * Shows "Loading..", "Playing..." or "Paused!", and is hidden by stop and by completion.
	 */
	protected TextView statusText;
	/**
	 * Converts sp to pixels using the display metrics and rounds the result; callers pass it with
	 * COMPLEX_UNIT_PX so the size is not scaled a second time. For example, with a scaled density
	 * of 2, 11 sp gives 22 px.
	 */
	private float SpToPixels(float sp){
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,sp,context.getResources().getDisplayMetrics()));
	}
	/**
	 * Converts dp to pixels and rounds the result, and each call site casts it to int. For
	 * example, at density 1.5, 230 dp gives 345 px.
	 */
	private float dpiToPixels(float dp){
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
	}

	/* Main Views */
	protected VideoView videoView;

	/* Playback state */
	protected boolean stopped = false;
	/**
	 * The total length in m:ss form, set in onPrepared and reused by every time label update.
	 */
	protected String durationText;

	/*
	 * Background thread that keeps the seek bar in sync with the playback position
	 */
	protected Thread updateThread;
	/**
	 * Loop flag for the update thread; it is volatile so writes from the UI thread reach the loop.
	 * Close, pause, stop and completion set it false, and startUpdatingTread sets it true again.
	 */
	volatile boolean updating = true;
	/**
	 * True from the start to the end of a touch drag; while it is true the update loop skips
	 * setProgress and onProgressChanged moves playback to the thumb.
	 */
	volatile boolean seeking = false;

	/* Bottom Bar && its elements */
	protected ProgressBar loadingProgress;
	protected TextView timeText;
	protected SeekBar seekBar;
	protected Button playButton, stopButton;
	protected Button closeButton;
	/**
	 * Kept so that play after stop can load the same stream again.
	 */
	protected Uri videoUri;
	protected Drawable closeIcon;

	/**
	 * The play and pause bitmaps are swapped in as the play button's background to show what the
	 * next press will do.
	 */
	protected Bitmap playBitmap,pauseBitmap,stopBitmap;
	/**
	 * May be null; when it is not, it receives message 0 on close.
	 */
	protected Handler handler;

	/**
	 * A true ist picks the larger tablet layout instead of the phone layout.
	 */
	public VideoStreamingPlayerTopDialog(Context context, String videouri,Handler handler,int cameraLayoutType,boolean ist) {

		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.context= context;
		this.handler =handler;
		 
		// Back does not dismiss the dialog, so the close button is the way out, and it also stops
		// the update loop.
		setCancelable(false);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		//Load button images
		playBitmap =UtilitiesFunctions.getImageBitmapFromRawFolder(context,"images/play_button.png");
		pauseBitmap =UtilitiesFunctions.getImageBitmapFromRawFolder(context,"images/pause_button.png");
		stopBitmap =UtilitiesFunctions.getImageBitmapFromRawFolder(context,"images/stop_button.png");
		closeIcon =UtilitiesFunctions.getImageDrawableFromRawFolder(context,"images/close_button_icon.png");
		
		// The layout must be built before initButtonsViews, because the layout builders create the
		// buttons and the seek bar that it wires up.
		setContentView(ist ? initTabPortretView() : initPortretView());
		initButtonsViews();

		 
		// The listeners are set before start so that onPrepared, onCompletion and onError reach
		// this dialog. The icon shows pause because playback has already been requested.
		videoUri =Uri.parse(videouri);
		videoView.setVideoURI(videoUri);
		videoView.requestFocus();
		videoView.setZOrderMediaOverlay(true);
		videoView.setOnPreparedListener(this);
		videoView.setOnCompletionListener(this);
		videoView.setOnErrorListener(this);
		videoView.start();
		playButton.setBackgroundDrawable(new BitmapDrawable(pauseBitmap));
	}
    
	/**
	 * Sends clicks on the three buttons and all seek bar events to this dialog's callbacks.
	 */
	private void initButtonsViews(){
		closeButton.setOnClickListener(this);
		playButton.setOnClickListener(this);
		stopButton.setOnClickListener(this);
		seekBar.setOnSeekBarChangeListener(this);	
		
	}
	
	/**
	 * Phone layout: a 230 dp tall video with 20 dp side margins and a 55 dp top margin, then the
	 * time text, seek bar, button row and status row stacked below it, with the close button at
	 * the top right.
	 */
	private RelativeLayout initPortretView(){
		 
		RelativeLayout tempRL =new RelativeLayout(context);
		tempRL.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT));
		tempRL.setBackgroundColor(Color.parseColor("#1e1d1d")); 
		  
		videoView =new VideoView(context);
		RelativeLayout.LayoutParams vvParams =new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,(int)dpiToPixels(230.0f));
		vvParams.setMargins((int)dpiToPixels(20.0f), (int)dpiToPixels(55.0f),(int)dpiToPixels(20.0f),0);
		videoView.setLayoutParams(vvParams);
		videoView.setDrawingCacheBackgroundColor(Color.parseColor("#181818"));
		videoView.setDrawingCacheEnabled(true);
		// Ids 1 to 5 exist so the BELOW rules can refer to sibling views; they only need to be
		// unique within this RelativeLayout.
		videoView.setId(1);
		tempRL.addView(videoView);
    	
		//timeText
		timeText =new TextView(context);
		RelativeLayout.LayoutParams ttParams =new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		ttParams.setMargins(0,(int)dpiToPixels(8.0f),0,0);
		ttParams.addRule(RelativeLayout.BELOW, videoView.getId());
		ttParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		timeText.setLayoutParams(ttParams);
		timeText.setText("");
		timeText.setTextColor(Color.WHITE);
		timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, SpToPixels(11f));
		timeText.setId(2);
		tempRL.addView(timeText);
		 
		//Seek bar
		seekBar =new SeekBar(context);
		RelativeLayout.LayoutParams sbParams =new RelativeLayout.LayoutParams((int)dpiToPixels(230.0f), LayoutParams.WRAP_CONTENT);
		sbParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		sbParams.setMargins(0,(int)dpiToPixels(8.0f),0,0);
		sbParams.addRule(RelativeLayout.BELOW, timeText.getId());
		seekBar.setLayoutParams(sbParams);
		seekBar.setId(3);
		tempRL.addView(seekBar);
		
		//Buttons holder//
		LinearLayout buttonsHolder =new LinearLayout(context);
		buttonsHolder.setGravity(Gravity.CENTER_HORIZONTAL);
		buttonsHolder.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams bhParams =new RelativeLayout.LayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		bhParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		bhParams.addRule(RelativeLayout.BELOW, seekBar.getId());
		bhParams.setMargins(0,(int)dpiToPixels(15.0f),0,0);
		buttonsHolder.setLayoutParams(bhParams);
		buttonsHolder.setId(4);
		tempRL.addView(buttonsHolder);
    	
    	//play button//
    	playButton =new Button(context);
    	playButton.setBackgroundDrawable(new BitmapDrawable(playBitmap));
    	// Play and stop are 45 dp squares with a 15 dp gap between them.
    	LinearLayout.LayoutParams pbParams =new LinearLayout.LayoutParams(new LayoutParams((int)dpiToPixels(45.0f),(int)dpiToPixels(45.0f)));
    	pbParams.setMargins(0,0,(int)dpiToPixels(15.0f),0);
    	playButton.setLayoutParams(pbParams);
    	buttonsHolder.addView(playButton);
    	
    	//stop button//
    	stopButton =new Button(context);
    	stopButton.setBackgroundDrawable(new BitmapDrawable(stopBitmap));
    	LinearLayout.LayoutParams stpopParams =new LinearLayout.LayoutParams(new LayoutParams((int)dpiToPixels(45.0f),(int)dpiToPixels(45.0f)));
    	stopButton.setLayoutParams(stpopParams);
    	buttonsHolder.addView(stopButton);
		
    	//CLOSE BTN

    	closeButton =new Button(context);
    	closeButton.setBackgroundDrawable(closeIcon);
		// A 28 dp close button pinned to the right edge, inset 9 dp from the top and right.
		RelativeLayout.LayoutParams clButtonParams =new RelativeLayout.LayoutParams(new LayoutParams((int)dpiToPixels(28.0f), (int)dpiToPixels(28.0f)));
		clButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		clButtonParams.setMargins(0, (int)dpiToPixels(9.0f), (int)dpiToPixels(9.0f),0);
		closeButton.setLayoutParams(clButtonParams);
		tempRL.addView(closeButton);
		
		//Status bar layout
		LinearLayout barLayout =new LinearLayout(context);
		barLayout.setGravity(Gravity.CENTER);
		barLayout.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams layParams =new RelativeLayout.LayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		layParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layParams.setMargins(0,(int)dpiToPixels(20.0f),0,0);
		layParams.addRule(RelativeLayout.BELOW, buttonsHolder.getId());
		barLayout.setLayoutParams(layParams);
		barLayout.setId(5);
		
		statusText =new TextView(context);
		RelativeLayout.LayoutParams stParams =new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		statusText.setLayoutParams(stParams);
		statusText.setText("Loading..");
		statusText.setTextColor(Color.WHITE);
		statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, SpToPixels(12f));
		barLayout.addView(statusText);
		
		loadingProgress =new ProgressBar(context);
		loadingProgress.setIndeterminate(true);
		
		stParams =new RelativeLayout.LayoutParams((int)dpiToPixels(25f),(int)dpiToPixels(25f));
		loadingProgress.setLayoutParams(stParams);
		barLayout.addView(loadingProgress);
		 
		tempRL.addView(barLayout);
		
		return tempRL;
	}
	
	/**
	 * Same structure and ids as initPortretView, but larger: a 600 by 500 dp centred video, 16 sp
	 * time text, a 300 dp seek bar, 75 dp buttons, a 40 dp close button, 19 sp status text and a
	 * 35 dp spinner.
	 */
	private RelativeLayout initTabPortretView() {

		 
		RelativeLayout tempRL =new RelativeLayout(context);
		tempRL.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT));
		tempRL.setBackgroundColor(Color.parseColor("#1e1d1d")); 
		  
		videoView =new VideoView(context);
		RelativeLayout.LayoutParams vvParams =new RelativeLayout.LayoutParams((int)dpiToPixels(600.0f),(int)dpiToPixels(500.0f));
		vvParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		vvParams.setMargins(0,(int)dpiToPixels(30.0f),0,0);
		videoView.setLayoutParams(vvParams);
		videoView.setDrawingCacheBackgroundColor(Color.parseColor("#181818"));
		videoView.setDrawingCacheEnabled(true);
		videoView.setId(1);
		tempRL.addView(videoView);
    	
		//timeText
		timeText =new TextView(context);
		RelativeLayout.LayoutParams ttParams =new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		ttParams.setMargins(0,(int)dpiToPixels(8.0f),0,0);
		ttParams.addRule(RelativeLayout.BELOW, videoView.getId());
		ttParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		timeText.setLayoutParams(ttParams);
		timeText.setText("");
		timeText.setTextColor(Color.WHITE);
		timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, SpToPixels(16f));
		timeText.setId(2);
		tempRL.addView(timeText);
		 
		//Seek bar
		seekBar =new SeekBar(context);
		RelativeLayout.LayoutParams sbParams =new RelativeLayout.LayoutParams((int)dpiToPixels(300.0f), LayoutParams.WRAP_CONTENT);
		sbParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		sbParams.setMargins(0,(int)dpiToPixels(10.0f),0,0);
		sbParams.addRule(RelativeLayout.BELOW, timeText.getId());
		seekBar.setLayoutParams(sbParams);
		seekBar.setId(3);
		tempRL.addView(seekBar);
		
		//Buttons holder//
		LinearLayout buttonsHolder =new LinearLayout(context);
		buttonsHolder.setGravity(Gravity.CENTER_HORIZONTAL);
		buttonsHolder.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams bhParams =new RelativeLayout.LayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		bhParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		bhParams.addRule(RelativeLayout.BELOW, seekBar.getId());
		bhParams.setMargins(0,(int)dpiToPixels(15.0f),0,0);
		buttonsHolder.setLayoutParams(bhParams);
		buttonsHolder.setId(4);
		tempRL.addView(buttonsHolder);
    	
    	//play button//
    	playButton =new Button(context);
    	playButton.setBackgroundDrawable(new BitmapDrawable(playBitmap));
    	LinearLayout.LayoutParams pbParams =new LinearLayout.LayoutParams(new LayoutParams((int)dpiToPixels(75.0f),(int)dpiToPixels(75.0f)));
    	pbParams.setMargins(0,0,(int)dpiToPixels(30.0f),0);
    	playButton.setLayoutParams(pbParams);
    	buttonsHolder.addView(playButton);
    	
    	//stop button//
    	stopButton =new Button(context);
    	stopButton.setBackgroundDrawable(new BitmapDrawable(stopBitmap));
    	LinearLayout.LayoutParams stpopParams =new LinearLayout.LayoutParams(new LayoutParams((int)dpiToPixels(75.0f),(int)dpiToPixels(75.0f)));
    	stopButton.setLayoutParams(stpopParams);
    	buttonsHolder.addView(stopButton);
		
    	//CLOSE BTN

    	closeButton =new Button(context);
    	closeButton.setBackgroundDrawable(closeIcon);
		RelativeLayout.LayoutParams clButtonParams =new RelativeLayout.LayoutParams(new LayoutParams((int)dpiToPixels(40.0f), (int)dpiToPixels(40.0f)));
		clButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		clButtonParams.setMargins(0, (int)dpiToPixels(9.0f), (int)dpiToPixels(9.0f),0);
		closeButton.setLayoutParams(clButtonParams);
		tempRL.addView(closeButton);
		
		//Status bar layout
		LinearLayout barLayout =new LinearLayout(context);
		barLayout.setGravity(Gravity.CENTER);
		barLayout.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams layParams =new RelativeLayout.LayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		layParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layParams.setMargins(0,(int)dpiToPixels(20.0f),0,0);
		layParams.addRule(RelativeLayout.BELOW, buttonsHolder.getId());
		barLayout.setLayoutParams(layParams);
		barLayout.setId(5);
		
		statusText =new TextView(context);
		RelativeLayout.LayoutParams stParams =new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		statusText.setLayoutParams(stParams);
		statusText.setText("Loading..");
		statusText.setTextColor(Color.WHITE);
		statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, SpToPixels(19f));
		barLayout.addView(statusText);
		
		loadingProgress =new ProgressBar(context);
		loadingProgress.setIndeterminate(true);
		
		stParams =new RelativeLayout.LayoutParams((int)dpiToPixels(35f),(int)dpiToPixels(35f));
		loadingProgress.setLayoutParams(stParams);
		barLayout.addView(loadingProgress);
		 
		tempRL.addView(barLayout);
		
		return tempRL;
	}

	/**
	 * Sets updating true before starting, otherwise the loop would exit at once. Each call makes a
	 * new thread. Each pass writes the position in milliseconds into the seek bar, whose maximum
	 * is the duration in milliseconds, and setProgress in turn fires onProgressChanged, which
	 * refreshes the time label. Exceptions are ignored so the loop keeps running.
	 */
	private void startUpdatingTread(){

		updating = true;	
		updateThread = new Thread(new Runnable() {
			@Override
			public void run() { 
				while (updating) 
				{  
					try { 
						if (!seeking) {
							seekBar.setProgress(videoView.getCurrentPosition());
						}
					} catch (Exception ex) {}
				}
			} 
		});
		updateThread.start();
	}
	

	@Override
	public void onPrepared(MediaPlayer mp) {

		// Progress is measured in milliseconds, the same unit as getCurrentPosition and seekTo.
		// For example, a duration of 125000 gives "2:05" and the label "0:00/2:05".
		seekBar.setMax(videoView.getDuration());
		durationText =getConvertedTimeString(videoView.getDuration()); 
		seekBar.setVisibility(View.VISIBLE);
		timeText.setText("0:00/"+durationText);
		 
		loadingProgress.setVisibility(View.GONE);
		statusText.setVisibility(View.VISIBLE);
		statusText.setText("Playing...");
		
		 // The thread starts only here, after the seek bar maximum is known. This also runs again
		 // after a replay from stop.
		 startUpdatingTread();
	} 

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		 
		// Only changes made during a drag move playback; positions written by the update loop
		// happen while seeking is false, so they never seek.
		if(seeking){
			videoView.seekTo(progress);
		}
		// When the thumb reaches the maximum, at the end of the video, the icon goes back to play.
		if(progress == seekBar.getMax()){
			playButton.setBackgroundDrawable(new BitmapDrawable(playBitmap));
		}
		// The label uses the player's actual position rather than progress, so during a drag it
		// shows where the seek landed.
		String x =getConvertedTimeString(videoView.getCurrentPosition()); 
		timeText.setText(x+"/"+durationText);
	}

	/**
	 * While the thumb is dragged, seeking keeps the update thread from pulling it back to the
	 * playing position. Exceptions are swallowed, e.g. Android's suspend throws, or updateThread
	 * is still null before onPrepared.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	
		try {
			
			seeking =true;
			updateThread.suspend();
			
		} catch (Exception e) {}
	}

	/**
	 * Mirrors onStartTrackingTouch: clearing seeking lets the loop write positions again before
	 * the thread is resumed, and any exception is ignored in the same way.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

		try {
			seeking =false;
			updateThread.resume();
			
		} catch (Exception e) {}
	}

	/**
	 * milliSeconds/1000 is integer division, so fractions of a second are dropped. Seconds under
	 * 10 get a leading zero and minutes do not wrap at 60: 65400 gives "1:05", 600000 gives
	 * "10:00" and 3725000 gives "62:05".
	 */
	public String getConvertedTimeString(int milliSeconds){
	
		int minutes =0;
		int seconds =0;
		
		try {
			
			int tempTime =Math.round(milliSeconds/1000);
			minutes =tempTime/60;
			seconds =tempTime % 60;
			
		} catch (Exception e) {}
		if(seconds < 10){
			return minutes+":0"+String.valueOf(seconds) ;
		}
		else{
			return minutes+":"+String.valueOf(seconds) ;
		}
	}

	@Override
	public void onClick(View v) {

		// Clearing updating lets the loop end before the dialog goes away, and then the handler is
		// told with message 0.
		if(v == closeButton){
			 
			// Closing ends the update thread too.
			updating = false;
			dismiss();
			if(handler!=null){
				handler.sendEmptyMessage(0);
			}
			 
		}
		else if(v == playButton)
		{
			// After stopPlayback the URI has to be set again before start. The loading UI is shown
			// because onPrepared will fire again, hide the spinner, make the seek bar visible and
			// start a fresh update thread.
			if (stopped) {

				videoView.setVideoURI(videoUri);
				videoView.requestFocus();
				videoView.setZOrderMediaOverlay(true);
				
				loadingProgress.setVisibility(View.VISIBLE);
				statusText.setVisibility(View.VISIBLE);
				statusText.setText("Loading..");
				videoView.start();
				stopped =false;
				playButton.setBackgroundDrawable(new BitmapDrawable(pauseBitmap));
			    // The loop itself does not start here; it starts in onPrepared through
			    // startUpdatingTread.
			    updating =true;
			}
			else {
				// Resuming from a pause or from completion: the old loop ended when updating went
				// false, so a new thread is started.
				if (!videoView.isPlaying()) {
					
					videoView.start();					
					
					loadingProgress.setVisibility(View.GONE);
					statusText.setVisibility(View.VISIBLE);
					statusText.setText("Playing...");
					playButton.setBackgroundDrawable(new BitmapDrawable(pauseBitmap)); 
					startUpdatingTread();
				}
				else {		
					
					if (videoView.isPlaying()) {
						videoView.canPause();
					}
					
					// Pausing clears updating so the loop ends, and the next play press starts a
					// new one.
					playButton.setBackgroundDrawable(new BitmapDrawable(playBitmap));
					videoView.pause();
					loadingProgress.setVisibility(View.GONE);
					statusText.setVisibility(View.VISIBLE);
					statusText.setText("Paused!");
					updating =false;
				}
			}
		}
		else if(v == stopButton)
		{				
			// Stop ends the loop and releases playback, then hides the status text and the seek
			// bar until the next onPrepared. stopped tells the next play press to reload the URI.
			videoView.isPlaying();
			try {

				updating = false;
				videoView.stopPlayback();
				loadingProgress.setVisibility(View.GONE);
				statusText.setVisibility(View.INVISIBLE);

			} catch (Exception ex) {
			}
			playButton.setBackgroundDrawable(new BitmapDrawable(playBitmap));
			stopped = true;
			seekBar.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * stopped stays false here, so the next play press takes the not-playing branch and calls
	 * start on the same video again.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		
		playButton.setBackgroundDrawable(new BitmapDrawable(playBitmap));
		updating =false;
		loadingProgress.setVisibility(View.GONE);
		statusText.setVisibility(View.INVISIBLE); 
	}

	/**
	 * The user is shown a short toast, and returning false tells the player that the error was not
	 * handled here.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		 
		Toast.makeText(context, "Unable To load Vieo !", Toast.LENGTH_SHORT).show();
		return false;
	}
}
