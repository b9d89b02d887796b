/*
 * Holds an int icon value and three strings for app name, notification name and notification
 * detail, which default to 0 and null.
 */
package com.pelmerex;

public class NotificationConfiguration {

    private int icon = 0;
    private String appName = null;
    private String notificationName = null;
    private String notificationDetail = null;

    public NotificationConfiguration(){

    }

    /**
     * Sets all four values at once; nulls are stored as given.
     */
    public NotificationConfiguration(int icon, String appName, String notificationName, String notificationDetail){
        this.icon = icon;
        this.appName = appName;
        this.notificationName = notificationName;
        this.notificationDetail = notificationDetail;
    }

    public String getAppName() {
        return appName;
    }

    public int getIcon() {
        return icon;
    }

    public String getNotificationDetail() {
        return notificationDetail;
    }

    public String getNotificationName() {
        return notificationName;
    }

    /**
     * Each setter returns this, so calls chain, for example new
     * NotificationConfiguration().setIcon(1).setAppName(name).
     */
    public NotificationConfiguration setAppName(String appName) {
        this.appName = appName;
        return this;
    }

    public NotificationConfiguration setIcon(int icon) {
        this.icon = icon;
        return this;
    }

    public NotificationConfiguration setNotificationDetail(String notificationDetail) {
        this.notificationDetail = notificationDetail;
        return this;
    }

    public NotificationConfiguration setNotificationName(String notificationName) {
        this.notificationName = notificationName;
        return this;
    }
}
