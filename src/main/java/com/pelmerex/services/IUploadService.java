package com.pelmerex.services;

import com.pelmerex.GeoQAuthenticate;
import com.pelmerex.ICallbackListener;

import java.io.File;
import java.util.List;

/**
 * A service that sends one or more files as the body of its request.
 */
public interface IUploadService extends IService {

    void execute(GeoQAuthenticate auth, IServiceParametersIn parametersIn, File file, ICallbackListener listener);

    void execute(GeoQAuthenticate auth, IServiceParametersIn parametersIn, List<File> files, ICallbackListener listener);
}
