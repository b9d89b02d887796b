package com.pelmerex;

/**
 * Thrown by the builders when a required configuration value is missing.
 */
public class ConfigurationException extends Exception {

    public ConfigurationException(String message) {
        super(message);
    }
}
