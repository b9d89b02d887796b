package com.pelmerex;

/**
 * Passes an outcome to the caller's listener once. The services, and GeoQ's initialization, catch
 * what the listener itself throws and would report it again through onError; an onError after an
 * outcome is not passed on.
 */
public class SingleOutcomeListener implements ICallbackListener {

    private final ICallbackListener listener;
    private volatile boolean answered = false;

    public SingleOutcomeListener(ICallbackListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(Object response) {
        answered = true;
        listener.onSuccess(response);
    }

    @Override
    public void onWarning(Object response) {
        answered = true;
        listener.onWarning(response);
    }

    @Override
    public void onError(Error error) {
        if (!answered) {
            answered = true;
            listener.onError(error);
        }
    }
}
