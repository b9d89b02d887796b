package com.pelmerex;

/**
 * Interface que implementa a TopNotification.
 * Interface que implementa um 'Builder' que construirá um modelo de TopNotification.
 * 
 */
public interface TopNotification {

	/**
	 * Action, content, params and title as set on the builder; showTopNotification tells whether
	 * this model is to be shown.
	 */
	public TopNotificationAction getTopNotificationAction();
	public String getTopNotificationContent();
	public String getTopNotificationParams();
	public String getTopNotificationTitle();
	public boolean showTopNotification();
	
	/**
	 * Setters return the builder for chaining. build may throw ConfigurationException when
	 * required values are missing.
	 */
	public interface Builder {
				
		public TopNotification build() throws ConfigurationException;
		
		public Builder setTopNotificationAction(TopNotificationAction topNotficationAction);
		public Builder setTopNotificationContent(String topNotificationContent);
		public Builder setTopNotificationParams(String topNotificationParams);
		public Builder setTopNotificationTitle(String topNotificationTitle);
		
	}
	
}
