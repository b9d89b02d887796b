package com.pelmerex.services;

/**
 * Marks the output of a service call.
 */
public interface IServiceParametersOut {
}
