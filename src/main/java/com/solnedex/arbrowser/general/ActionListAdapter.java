/*
 * Supplies the rows of an action list. The constructor loads one drawable for each of ten action
 * kinds, and getView fills an ActionListRowLayout with the icon and label that initCurentAction
 * picks for the POIaction at that position. Rows are recycled when the list passes back a
 * convertView. Every call rewrites both icon and title, so a reused row never keeps the previous
 * action's content. The actions list is kept by reference, not copied.
 */
package com.solnedex.arbrowser.general;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

class ActionListAdapter extends BaseAdapter {

	private Context mContext;

	/**
	 * These are defaults only, because the constructor always replaces both with its arguments.
	 * ActionListRowLayout reads them as sp for the text and dp for the square icon.
	 */
	protected int textSize = 10;
	protected int iconSize = 16;

	protected ArrayList<POIaction> actions;

	protected Drawable audioIcon;
	protected Drawable videoIcon;
	protected Drawable callIcon;
	protected Drawable webIcon;
	protected Drawable mailIcon;
	protected Drawable smsIcon;
	protected Drawable facebookIcon;
	protected Drawable twitterIcon;
	protected Drawable directionsIcon;
	protected Drawable pictureIcon;
	

	public ActionListAdapter(Context context, ArrayList<POIaction> actions,
			int textSize, int iconSize) {
		mContext = context;
		this.actions = actions;
		this.textSize = textSize;
		this.iconSize = iconSize;

		// Load action icons
		audioIcon = UtilitiesFunctions.getImageDrawableFromRawFolder(context,
				"images/aud.png");
		
		mailIcon = UtilitiesFunctions.getImageDrawableFromRawFolder(mContext,
				"images/mail.png");
		
		facebookIcon = UtilitiesFunctions.getImageDrawableFromRawFolder(mContext,
				"images/fb.png");
		
		
		callIcon = UtilitiesFunctions.getImageDrawableFromRawFolder(mContext,
				"images/call.png");
		
		smsIcon = UtilitiesFunctions.getImageDrawableFromRawFolder(mContext,
				"images/sms.png");
		
		
		twitterIcon = UtilitiesFunctions.getImageDrawableFromRawFolder(mContext,
				"images/tw.png");
		
		videoIcon = UtilitiesFunctions.getImageDrawableFromRawFolder(mContext,
				"images/vid.png");
		
		webIcon = UtilitiesFunctions.getImageDrawableFromRawFolder(mContext,
				"images/url.png");
		
		directionsIcon = UtilitiesFunctions.getImageDrawableFromRawFolder(mContext,
				"images/map.png");
		
		pictureIcon = UtilitiesFunctions.getImageDrawableFromRawFolder(mContext,
				"images/pic.png");

	}

	@Override
	public int getCount() {
		return actions.size();
	}

	@Override
	public Object getItem(int position) {
		return actions.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row index doubles as the id, so an id stays tied to an action only while the list
		// order is unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A fresh holder is made on each call rather than cached on the view. It only carries the
		// icon and text from initCurentAction to the row.
		ViewHolder holder = new ViewHolder();
		ActionListRowLayout view;

		// With a single row type, a recycled convertView is an ActionListRowLayout built by an
		// earlier call, so it is cast and reused instead of built again.
		if (convertView == null) {
			view = new ActionListRowLayout(mContext, textSize, iconSize);
		} else {
			view = (ActionListRowLayout) convertView;
		}

		initCurentAction(holder, position);

		view.setIcon(holder.icon);
		view.setTitle(holder.text);

		return view;

	}

	// Picks icon and title text for the action type of the given row
	private void initCurentAction(ViewHolder holder, int position) {

		// The action code picks the row: 0 to 9 map to audio, video, call, web, mail, SMS,
		// Facebook, Twitter, directions and picture. Codes 2 to 5 append the action's phone
		// number, URL, e-mail id or SMS number, so code 2 with number 555 gives "Call: 555". Any
		// other code falls to default and leaves the holder unchanged.
		switch (actions.get(position).getCurrentSetAction()) {

		case 0:
			holder.icon = audioIcon;
			holder.text = "Play Audio";
			break;

		case 1:
			holder.icon = videoIcon;
			holder.text = "Play Video";
			break;

		case 2:
			holder.icon = callIcon;
			holder.text = "Call: " + actions.get(position).getPhoneNumber();
			break;

		case 3:
			holder.icon = webIcon;
			holder.text = "Web Page: " + actions.get(position).getWebURL();
			break;

		case 4:
			holder.icon = mailIcon;
			holder.text = "Mail: " + actions.get(position).getEmailID();
			break;

		case 5:
			holder.icon = smsIcon;
			holder.text = "SMS: " + actions.get(position).getSmsNumber();
			break;

		case 6:
			holder.icon = facebookIcon;
			holder.text = "Share on Facebook";
			break;

		case 7:
			holder.icon = twitterIcon;
			holder.text = "Share on Twitter";
			break;
			
		case 8:
			holder.icon = directionsIcon;
			holder.text = "Directions to There";
			break;
			
		case 9:
			holder.icon = pictureIcon;
			holder.text = "View Picture";
			break;
			
		default:
			break;

		}

	}

	class ViewHolder {

		/**
		 * These defaults are what an unknown action code leaves in place: no icon drawable and an
		 * empty title.
		 */
		Drawable icon = null;
		String text = "";

	}

}
