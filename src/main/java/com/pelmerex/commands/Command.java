package com.pelmerex.commands;

/**
 * A basic Object for making network requests. Commands contain the job that we need to perform
 * on an HTTP server and are executed by an instance of {@link NetworkInvoker}.
 */
public interface Command {
    /**
     * Returns whatever the job produces; callers must cast the result.
     */
    Object execute();
}
