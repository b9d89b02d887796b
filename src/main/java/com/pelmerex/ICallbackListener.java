package com.pelmerex;

/**
 * Receives the outcome of a call to the server.
 */
public interface ICallbackListener {

    void onSuccess(Object response);

    void onWarning(Object response);

    void onError(Error error);
}
