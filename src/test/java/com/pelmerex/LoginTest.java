/*
 * Tests the SDK's login flows against the test server. The first test starts with an anonymous
 * initialize, then logs in as application, as user and as device, and checks the auth user type
 * after each step. The second checks that refused logins reach the listener in both synchronous
 * and asynchronous mode. The third checks that an expired token is renewed by the next call. setUp
 * starts the server and puts the SDK in a production environment in synchronous mode, so a test
 * that needs asynchronous calls switches explicitly.
 */
package com.pelmerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import soa.api.user.Account;
import soa.api.user.User_CreateService;
import soa.api.user.User_InfoService;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends ServerTestSupport {

    private GeoQSDK sdk;

    @Before
    public void setUp() throws Exception {
        server();
        // The refusal test later switches to asynchronous mode so the same refusal is checked in
        // both modes.
        sdk = GeoQSDK.getInstance().setProductionEnvironment("login-test").setSynchronousMode();
    }

    @Test
    public void logsInAnonymouslyAsApplicationDeviceAndUser() throws Exception {
        Result anonymous = new Result();
        sdk.initialize("soa.api.geoq", APIKEY, anonymous);
        anonymous.await();
        assertEquals(GeoQAuthenticate.ANONYMOUS_AUTH, sdk.getDefaultConfiguration().getAuth().getUserType());

        Result app = new Result();
        // The user below is created with the auth that this application login sets.
        sdk.loginAsApplication(SECRET, app);
        app.await();
        assertEquals(GeoQAuthenticate.APPLICATION_USER_AUTH, sdk.getDefaultConfiguration().getAuth().getUserType());

        Result created = new Result();
        User_CreateService.NewInstance.getInputData().setUsername("ana").setPassword("secret1")
                .execute(sdk.getDefaultConfiguration().getAuth(), created);
        // The created user's data carries both its resource id and the refresh token that the
        // device login uses later.
        soa.api.user.Data user = ((User_CreateService.ParametersOut) created.await().value).getMessage().getData();

        Result asUser = new Result();
        sdk.loginAsUser("ana", "secret1", asUser);
        asUser.await();
        // Logging in as that user sets the default configuration's device id to the user's
        // resource id.
        assertEquals(user.getResourceId(), sdk.getDefaultConfiguration().getDeviceId());
        assertEquals(GeoQAuthenticate.REGISTERED_USER_AUTH, sdk.getDefaultConfiguration().getAuth().getUserType());

        Result asDevice = new Result();
        // Logging in as a device with the user's refresh token keeps the same id and changes the
        // auth type to registered mobile.
        sdk.loginAsDevice(user.getRefreshToken(), asDevice);
        asDevice.await();
        assertEquals(user.getResourceId(), sdk.getDefaultConfiguration().getDeviceId());
        assertEquals(GeoQAuthenticate.REGISTERED_MOBILE_AUTH, sdk.getDefaultConfiguration().getAuth().getUserType());
    }

    @Test
    public void refusedLoginsReachTheListenerInBothModes() throws Exception {
        sdk.initialize("soa.api.geoq", APIKEY, new Result());
        Result refusedInSynchronousMode = new Result();
        sdk.loginAsApplication("wrong", refusedInSynchronousMode);
        // The listener receives the server's refusal, with the message starting with code 1004.
        assertEquals("1004: Wrong secret key", refusedInSynchronousMode.await().error.getMessage());
        sdk.setAsynchronousMode();

        Result wrongSecret = new Result();
        sdk.loginAsApplication("wrong", wrongSecret);
        assertEquals("1004: Wrong secret key", wrongSecret.await().error.getMessage());

        Result wrongPassword = new Result();
        sdk.loginAsUser("nobody", "none", wrongPassword);
        assertEquals("1004: Wrong user or password", wrongPassword.await().error.getMessage());

        Result emptyToken = new Result();
        sdk.loginAsDevice("", emptyToken);
        // An empty refresh token is expected to give code -1, unlike the server's 1004 refusals
        // above.
        assertEquals("-1", emptyToken.await().error.getCode());
    }

    @Test
    public void anExpiredTokenLogsInAgainAndRetriesOnce() throws Exception {
        Result app = new Result();
        sdk.initialize("soa.api.geoq", APIKEY, new Result());
        sdk.loginAsApplication(SECRET, app);
        app.await();
        Result created = new Result();
        // A username alone is enough for this create call; no password is set.
        User_CreateService.NewInstance.getInputData().setUsername("bea")
                .execute(sdk.getDefaultConfiguration().getAuth(), created);
        String id = ((User_CreateService.ParametersOut) created.await().value).getMessage().getData().getResourceId();
        // The token from before the expiry is kept to show later that a new one was issued.
        String oldToken = sdk.getDefaultConfiguration().getToken();

        // After expireTokens the info call is expected to log in again by itself and still return
        // the account.
        server.expireTokens();
        Result info = new Result();
        User_InfoService.NewInstance.getInputData().setResourceId(id).execute(sdk.getDefaultConfiguration().getAuth(), info);

        Account account = ((User_InfoService.ParametersOut) info.await().value).getMessage().getData();
        assertEquals("bea", account.getUserName());
        assertNotNull(sdk.getDefaultConfiguration().getToken());
        // A token different from the old one shows that the SDK logged in again rather than
        // reusing the expired token.
        assertNotEquals(oldToken, sdk.getDefaultConfiguration().getAuth().getToken());
    }
}
