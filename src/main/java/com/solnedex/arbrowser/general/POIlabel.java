/*
 * Holds the text, logo and font settings for one point-of-interest label as a mutable bean with no
 * logic of its own. The constructor sets every field to a default, and callers change them only
 * through the setters. The getters hand back the stored values unchanged, so a font size of -1 or
 * a null typeface or colour reaches the reader as-is when it was never set.
 */
package com.solnedex.arbrowser.general;

import android.graphics.Bitmap;
import android.graphics.Typeface;

public class POIlabel {
	
	private int labelLogoRes;
	private Bitmap labellogoBitmap;
	private String title;
	private String description;
	private Typeface fontTypeTitle;
	private int fontSizeTitle;
	private String fontColorTitle;
	private Typeface fontTypeDescription;
	private int fontSizeDescription;
	private String fontColorDescription;
	
	/**
	 * Defaults: no logo (resource 0, null bitmap), empty title and description, and -1 as the
	 * "unset" font size. Any code reading a label must handle these values itself.
	 */
	public POIlabel()
	{
		labelLogoRes = 0;
		labellogoBitmap = null;
		title = "";
		description = "";
		fontTypeTitle = null;
		fontSizeTitle = -1;
		fontColorTitle = null;
		fontTypeDescription = null;
		fontSizeDescription = -1;
		fontColorDescription = null;
	}
	
	public String getLabelDescription() {
		return description;
	}

	public String getLabelDescriptionFontColor() {
		return fontColorDescription;
	}

	public int getLabelDescriptionFontSize() {
		return fontSizeDescription;
	}


	public Typeface getLabelDescriptionFontType() {
		return fontTypeDescription;
	}

	public int getLabelLogoResource() {
		return labelLogoRes;
	}

	public String getLabelTitle() {
		return title;
	}

	public String getLabelTitleFontColor() {
		return fontColorTitle;
	}

	public int getLabelTitleFontSize() {
		return fontSizeTitle;
	}


	public Typeface getLabelTitleFontType() {
		return fontTypeTitle;
	}


	/**
	 * Returns the same Bitmap reference that was stored, so changes to it elsewhere show up here.
	 */
	public Bitmap getLabellogoBitmap() {
		return labellogoBitmap;
	}

	/**
	 * None of the setters validate their input, so null strings or negative sizes are stored
	 * exactly as given.
	 */
	public void setLabelDescription(String description) {
		this.description = description;
	}

	public void setLabelDescriptionFontColor(String fontColorDescription) {
		this.fontColorDescription = fontColorDescription;
	}

	public void setLabelDescriptionFontSize(int fontSizeDescription) {
		this.fontSizeDescription = fontSizeDescription;
	}


	public void setLabelDescriptionFontType(Typeface fontTypeDescription) {
		this.fontTypeDescription = fontTypeDescription;
	}


	public void setLabelLogoResource(int labelLogoRes) {
		this.labelLogoRes = labelLogoRes;
	}

	public void setLabelTitle(String title) {
		this.title = title;
	}

	public void setLabelTitleFontColor(String fontColorTitle) {
		this.fontColorTitle = fontColorTitle;
	}

	public void setLabelTitleFontSize(int fontSizeTitle) {
		this.fontSizeTitle = fontSizeTitle;
	}

	public void setLabelTitleFontType(Typeface fontTypeTitle) {
		this.fontTypeTitle = fontTypeTitle;
	}
	
	public void setLabellogoBitmap(Bitmap labellogoBitmap) {
		this.labellogoBitmap = labellogoBitmap;
	}
}
