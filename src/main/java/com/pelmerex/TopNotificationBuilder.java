/*
 * Builds immutable top-notification settings through a nested Builder: setters fill the Builder's
 * fields, and build() validates them and hands the Builder to the private constructor, which
 * copies each field once. Title, content and action are required whenever the notification is
 * marked to show; params may stay null.
 */
package com.pelmerex;

public class TopNotificationBuilder implements TopNotification {
	
	private TopNotificationAction action;
	private String content;
	private boolean isTopNotification = false;
	private String params;
	private String title;
	
	/**
	 * Private, so instances come only from Builder.build(), after validation.
	 */
	private TopNotificationBuilder(Builder builder){
		this.isTopNotification = builder.isTopNotification;
		this.title = builder.title;
		this.content = builder.content;
		this.action = builder.action;
		this.params = builder.params;
	}
	
	@Override
	public TopNotificationAction getTopNotificationAction() {
		// A null action reads back as OPEN_APP.
		return this.action != null ? this.action : TopNotificationAction.OPEN_APP;
	}
	
	@Override
	public String getTopNotificationContent() {
		return this.content;
	}

	@Override
	public String getTopNotificationParams() {
		return this.params;
	}

	@Override
	public String getTopNotificationTitle() {
		return this.title;
	}

	@Override
	public boolean showTopNotification() {
		return this.isTopNotification;
	}

	public static class Builder implements TopNotification.Builder {

		private TopNotificationAction action;
		private String content;
		/**
		 * Starts true and no setter changes it, so build() always runs the three checks.
		 */
		private boolean isTopNotification = true;
		private String params;
		private String title;

		public Builder(){}
		
		private void checkAction() throws ConfigurationException {
			if(this.action == null)
				throw new ConfigurationException("Action value is needed!");
		}
		
		private void checkContent() throws ConfigurationException {
			if(this.content == null)
				throw new ConfigurationException("Content value is needed!");
		}
		
		/**
		 * Checks run in the order title, content, action, and the first null throws; for example,
		 * with only an action set, the message names the title.
		 */
		private void checkData() throws ConfigurationException {
			if(this.isTopNotification){
				checkTitle();
				checkContent();
				checkAction();
			}
		}
		
		private void checkTitle() throws ConfigurationException {
			if(this.title == null)
				throw new ConfigurationException("Title value is needed!");
		}
		
		@Override
		public TopNotification build() throws ConfigurationException {
			checkData();
			return new TopNotificationBuilder(this);
		}

		@Override
		public TopNotification.Builder setTopNotificationAction(TopNotificationAction topNotficationAction) {
			this.action = topNotficationAction;
			return this;
		}

		@Override
		public TopNotification.Builder setTopNotificationContent(String topNotificationContent) {
			this.content = topNotificationContent;
			return this;
		}

		@Override
		public TopNotification.Builder setTopNotificationParams(String topNotificationParams) {
			this.params = topNotificationParams;
			return this;
		}

		@Override
		public TopNotification.Builder setTopNotificationTitle(String topNotificationTitle) {
			this.title = topNotificationTitle;
			return this;
		}
		
	}
	
}
