/*
 * Describes what happens when a POI is clicked: an action type code plus the strings that action
 * needs. Each setter stores its data and sets the type, so the last setter called decides the
 * action, while fields from earlier setters keep their values. The type starts at NO_ACTION_SET
 * (-1) and the strings start empty except the picture URL, which starts null.
 */
package com.solnedex.arbrowser.general;

/**
 * This Class POIaction represents a single POI (Point Of Interest) action to
 * perform after clicking on it.
 * 
 */
public class POIaction {

	// pois current action possible types
	public static final int NO_ACTION_SET = -1;
	/**
	 * Codes 0 to 9 are what getCurrentSetAction returns once a setter has run; -1 above means none
	 * has.
	 */
	public static final int AUDIO_ACTION = 0;
	public static final int VIDEO_ACTION = 1;
	public static final int PHONE_ACTION = 2;
	public static final int WEB_ACTION = 3;
	public static final int EMAIL_ACTION = 4;
	public static final int SMS_ACTION = 5;
	public static final int FACEBOOK_ACTION = 6;
	public static final int TWITER_ACTION = 7;
	public static final int MAP_DIRECTION_ACTION = 8;
	public static final int PICTURE_ACTION = 9;

	/**
	 * Starts equal to NO_ACTION_SET until a setter runs.
	 */
	private int PoiCurrentAction = -1;
	private String audioURL = "";
	private String videoURL = "";
	private String phoneNumber = "";
	private String webURL = "";
	private String emailID = "";
	private String emailSubject = "";
	private String emailMessage = "";
	private String smsNumber = "";
	/**
	 * getPicturURL returns null until setPictureAction is called, while the other getters return
	 * an empty string.
	 */
	private String picturURL = null;
	private String FaceBookMessage = "";
	private String TwitterMessage = "";

	// getters
	public String getAudioURL() {
		return audioURL;
	}

	public int getCurrentSetAction() {
		return PoiCurrentAction;
	}

	public String getEmailID() {
		return emailID;
	}

	public String getEmailMessage() {
		return emailMessage;
	}

	public String getEmailSubject() {
		return emailSubject;
	}

	public String getFaceBookMessage() {
		return FaceBookMessage;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getPicturURL() {
		return picturURL;
	}

	public String getSmsNumber() {
		return smsNumber;
	}

	public String getTwitterMessage() {
		return TwitterMessage;
	}

	public String getVideoURL() {
		return videoURL;
	}

	public String getWebURL() {
		return webURL;
	}

	// ********************
	// setters
	// ********************

	public void setAudioAction(String audioAddress) {
		audioURL = audioAddress;
		PoiCurrentAction = AUDIO_ACTION;
	}

	/**
	 * Stores address, subject and message together; a null argument is stored as given.
	 */
	public void setEmailAction(String emailId, String sbjct, String msg) {
		emailID = emailId;
		emailSubject = sbjct;
		emailMessage = msg;
		PoiCurrentAction = EMAIL_ACTION;
	}

	public void setFaceBookAction(String message) {
		PoiCurrentAction = FACEBOOK_ACTION;
		FaceBookMessage = message;
	}

	/**
	 * Sets only the action type; nothing from the argument is stored.
	 */
	public void setMapDirectionAction(boolean activateMapRouteOption) {
		PoiCurrentAction = MAP_DIRECTION_ACTION;
	}

	public void setPhoneAction(String phoneNumber) {
		this.phoneNumber = phoneNumber;
		PoiCurrentAction = PHONE_ACTION;
	}

	public void setPictureAction(String pictureUrl) {
		PoiCurrentAction = PICTURE_ACTION;
		picturURL = pictureUrl;
	}

	public void setSmsAction(String smsNumber) {
		this.smsNumber = smsNumber;
		PoiCurrentAction = SMS_ACTION;
	}

	public void setTwitterAction(String message) {
		TwitterMessage = message;
		PoiCurrentAction = TWITER_ACTION;
	}

	public void setVideoAction(String videoAddress) {
		videoURL = videoAddress;
		PoiCurrentAction = VIDEO_ACTION;
	}

	public void setWebAction(String URL) {
		webURL = URL;
		PoiCurrentAction = WEB_ACTION;
	}

}
