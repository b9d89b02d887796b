package com.pelmerex;

/**
 * What a tap on the SDK's top notification does.
 */
public enum TopNotificationAction {
    OPEN_APP
}
