/*
 * Runs the user services end to end through call(...), using an application login made before each
 * test and checking the replies that come back. The first test takes one account through create,
 * update, info, parameters, count, list, search and delete. An anonymous account sits beside it
 * throughout. The second test takes a password through the lost-ticket and change steps, then logs
 * in with the new password.
 */
package soa.api.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.pelmerex.GeoQAuthenticate;
import com.pelmerex.GeoQSDK;
import com.pelmerex.ServerTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import soa.api.common.Extra;
import soa.api.common.services.Count;
import soa.api.common.services.ResourceId;

@RunWith(RobolectricTestRunner.class)
public class UserServicesTest extends ServerTestSupport {

    private GeoQAuthenticate auth;
    /**
     * JUnit 4 builds a new instance for each test method, so each test gets its own platform from
     * System.nanoTime(). The counts filtered by platform therefore see only the accounts made by
     * that one test.
     */
    private final String platform = "platform-" + System.nanoTime();

    @Before
    public void setUp() throws Exception {
        auth = loginAsApplication("users");
    }

    /**
     * Makes a registered account with password pw1 and this test's platform. Its email is derived
     * from the username, and the password test relies on that to find the user again.
     */
    private Data create(String username) throws Exception {
        return data(call(auth, User_CreateService.NewInstance.getInstance(), User_CreateService.NewInstance.getInputData()
                .setUsername(username).setPassword("pw1").setEmail(username + "@mail.example").setPlatform(platform)));
    }

    @Test
    public void accountsAreCreatedReadUpdatedAndDeleted() throws Exception {
        Data ana = create("ana-" + platform);
        assertNotNull(ana.getRefreshToken());
        Data anonymous = data(call(auth, User_CreateAnonymousService.NewInstance.getInstance(), User_CreateAnonymousService.NewInstance
                .getInputData().setDeviceId("dev-" + platform).setDevice("Pixel").setPlatform(platform).setVersion("15")));
        assertNotNull(anonymous.getRefreshToken());

        call(auth, User_UpdateService.NewInstance.getInstance(), User_UpdateService.NewInstance.getInputData()
                .setResourceId(ana.getResourceId()).setEmail("ana@new.example").setExtra("[{\"name\":\"lang\",\"value\":\"es\"}]"));
        Account account = data(call(auth, User_InfoService.NewInstance.getInstance(),
                User_InfoService.NewInstance.getInputData().setResourceId(ana.getResourceId())));
        assertEquals("ana-" + platform, account.getUserName());
        assertEquals("ana@new.example", account.getEmail());
        List<Extra> parameters = data(call(auth, User_AppParametersService.NewInstance.getInstance(),
                User_AppParametersService.NewInstance.getInputData().setResourceId(ana.getResourceId())));
        assertEquals("es", parameters.get(0).getValue());

        Count count = data(call(auth, User_CountService.NewInstance.getInstance(), User_CountService.NewInstance.getInputData().setPlatform(platform)));
        // Two accounts were made under this platform, the named one and the anonymous one, so the
        // total is the string "2".
        assertEquals("2", count.getTotalItems());
        // The ids are sent as one comma-separated string. The assertion expects the accounts back
        // in the order sent, so the anonymous one, with device Pixel, comes second.
        List<Account> listed = data(call(auth, User_ListService.NewInstance.getInstance(), User_ListService.NewInstance.getInputData()
                .setAccounts(ana.getResourceId() + "," + anonymous.getResourceId())));
        assertEquals("Pixel", listed.get(1).getMobileDevice());
        List<Account> found = data(call(auth, User_FindUsernameService.NewInstance.getInstance(),
                User_FindUsernameService.NewInstance.getInputData().setName("ANA-" + platform)));
        assertEquals(1, found.size());

        List<ResourceId> deleted = data(call(auth, User_DeleteService.NewInstance.getInstance(),
                User_DeleteService.NewInstance.getInputData().setResourceId(ana.getResourceId())));
        assertEquals(ana.getResourceId(), deleted.get(0).getResourceId());
        // After ana is deleted, only the anonymous account is left under this platform, so the
        // count falls to "1".
        count = data(call(auth, User_CountService.NewInstance.getInstance(), User_CountService.NewInstance.getInputData().setPlatform(platform)));
        assertEquals("1", count.getTotalItems());
    }

    @Test
    public void aLostPasswordIsChangedWithItsTicket() throws Exception {
        String username = "bea-" + platform;
        create(username);
        Result lost = call(auth, User_PasswordLostService.NewInstance.getInstance(),
                User_PasswordLostService.NewInstance.getInputData().setEmail(username + "@mail.example"));
        // The ticket arrives inside the reply's message, so the raw result value is cast to this
        // service's output type to read it.
        String ticket = ((User_PasswordLostService.ParametersOut) lost.value).getMessage().getTicket();

        // A ticket that was never issued must be refused with code 1007 before the real ticket is
        // used.
        assertEquals("1007", call(auth, User_PasswordChangeService.NewInstance.getInstance(),
                User_PasswordChangeService.NewInstance.getInputData().setTicket("wrong").setPassword("pw2")).error.getCode());
        data(call(auth, User_PasswordChangeService.NewInstance.getInstance(),
                User_PasswordChangeService.NewInstance.getInputData().setTicket(ticket).setPassword("pw2")));

        Result login = new Result();
        // Logs in through the SDK singleton with the new password, and await blocks until the
        // callback arrives. The check reads the default configuration, so it passes only if this
        // login replaced it with a registered user's authentication.
        GeoQSDK.getInstance().loginAsUser(username, "pw2", login);
        login.await();
        assertEquals(GeoQAuthenticate.REGISTERED_USER_AUTH, GeoQSDK.getInstance().getDefaultConfiguration().getAuth().getUserType());
    }
}
