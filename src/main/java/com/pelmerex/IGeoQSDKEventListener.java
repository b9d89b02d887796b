package com.pelmerex;

/**
 * A listener the app registers for the SDK's events.
 */
public interface IGeoQSDKEventListener {
}
