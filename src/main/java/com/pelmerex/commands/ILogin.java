package com.pelmerex.commands;

/**
 * Lets callers login
 * with different roles
 */
public interface ILogin
{
    /**
     * Login as an application.
     */
    void loginAsApplication();

    /**
     * Login as a device.
     */
    void loginAsDevice();

    /**
     * Login as user.
     */
    void loginAsUser();

    /**
     * Login anonymously.
     */
    void loginAsAnonymous();
}
