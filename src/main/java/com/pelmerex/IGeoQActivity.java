package com.pelmerex;

/**
 * An activity of the app that wants the result of the SDK's initialisation.
 */
public interface IGeoQActivity {
}
