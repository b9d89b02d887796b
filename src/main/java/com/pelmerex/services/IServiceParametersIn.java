package com.pelmerex.services;

/**
 * The input of a service call: its parameters and the headers that go with them.
 */
public interface IServiceParametersIn {

    boolean isAsync();

    String getScheduled();

    String getTimeZone();

    String getExtraHeader();

    String[] getParametersNames();

    String[] getParametersTypes();

    String getParameterType(String name);
}
