package com.pelmerex;

/**
 * A listener called back on the thread that made the call. Warnings are ignored unless
 * onWarning is overridden.
 */
public abstract class CallbackListener implements ICallbackListener {

    @Override
    public void onWarning(Object response) {
    }
}
