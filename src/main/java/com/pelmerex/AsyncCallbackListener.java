package com.pelmerex;

/**
 * A listener whose call runs on a thread of its own, so that the caller does not wait for the
 * server.
 */
public abstract class AsyncCallbackListener extends CallbackListener {
}
