package com.pelmerex.services;

import com.pelmerex.GeoQAuthenticate;
import com.pelmerex.ICallbackListener;

/**
 * A call to one of the server's services: it sends the input parameters with the given
 * authentication and reports the parsed answer to the listener.
 */
public interface IService {

    void execute(GeoQAuthenticate auth, IServiceParametersIn parametersIn, ICallbackListener listener);

    IServiceParametersIn getParemetersInInstance();

    IServiceParametersOut getParemetersOutInstance();
}
