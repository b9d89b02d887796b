/*
 * Takes one user through a group's life on the test server: create a group and a user, join, check
 * the subscription and member lists, delete the user, find the group by name, leave, list, and
 * delete the group. Every step reads its result through data(call(...)). The group and user ids
 * returned by the create calls flow into each later request, so the steps only work in this order.
 */
package soa.api.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelmerex.GeoQAuthenticate;
import com.pelmerex.ServerTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import soa.api.common.services.ResourceId;
import soa.api.user.Account;
import soa.api.user.User_CreateService;
import soa.api.user.User_DeleteService;
import soa.api.user.User_ListInGroupService;

@RunWith(RobolectricTestRunner.class)
public class UserGroupServicesTest extends ServerTestSupport {

    @Test
    public void usersJoinAndLeaveGroups() throws Exception {
        GeoQAuthenticate auth = loginAsApplication("groups");
        // The nanosecond suffix makes the group name differ between runs. The name lookups depend
        // on this, since found.get(0) must be this group and the final lookup must come back
        // empty.
        String name = "Runners " + System.nanoTime();
        String groupId = ((ResourceId) data(call(auth, UserGroup_CreateService.NewInstance.getInstance(),
                UserGroup_CreateService.NewInstance.getInputData().setName(name).setDescription("Early runners").setKey("run")))).getResourceId();
        // The username embeds the group id, so the member-name check matches this run's user and
        // no other.
        String userId = ((soa.api.user.Data) data(call(auth, User_CreateService.NewInstance.getInstance(),
                User_CreateService.NewInstance.getInputData().setUsername("runner-" + groupId)))).getResourceId();

        call(auth, UserGroup_JoinService.NewInstance.getInstance(), UserGroup_JoinService.NewInstance.getInputData().setResourceId(groupId).setId(userId));
        List<Data> joined = data(call(auth, UserGroup_SubscriptionService.NewInstance.getInstance(), UserGroup_SubscriptionService.NewInstance.getInputData().setId(userId)));
        assertEquals("Early runners", joined.get(0).getDescription());
        List<Account> members = data(call(auth, User_ListInGroupService.NewInstance.getInstance(), User_ListInGroupService.NewInstance.getInputData().setGroupId(groupId)));
        assertEquals("runner-" + groupId, members.get(0).getUserName());
        // The member list must drop a user once the user is deleted, even though no leave call has
        // been made yet.
        call(auth, User_DeleteService.NewInstance.getInstance(), User_DeleteService.NewInstance.getInputData().setResourceId(userId));
        assertTrue(((List<?>) data(call(auth, User_ListInGroupService.NewInstance.getInstance(),
                User_ListInGroupService.NewInstance.getInputData().setGroupId(groupId)))).isEmpty());
        List<Data> found = data(call(auth, UserGroup_FindGroupnameService.NewInstance.getInstance(), UserGroup_FindGroupnameService.NewInstance.getInputData().setName(name)));
        assertEquals(groupId, found.get(0).getResourceId());

        // Leave is called with the ids of an already deleted user, and the subscription list for
        // that id must then be empty.
        call(auth, UserGroup_LeaveService.NewInstance.getInstance(), UserGroup_LeaveService.NewInstance.getInputData().setResourceId(groupId).setId(userId));
        assertTrue(((List<?>) data(call(auth, UserGroup_SubscriptionService.NewInstance.getInstance(),
                UserGroup_SubscriptionService.NewInstance.getInputData().setId(userId)))).isEmpty());
        // Items "500" from offset "0" asks for one page of up to 500 groups; the check passes only
        // if the new group falls inside that page.
        List<Data> listed = data(call(auth, UserGroup_ListService.NewInstance.getInstance(), UserGroup_ListService.NewInstance.getInputData().setItems("500").setOffset("0")));
        assertTrue(listed.stream().anyMatch(g -> name.equals(g.getName())));
        call(auth, UserGroup_DeleteService.NewInstance.getInstance(), UserGroup_DeleteService.NewInstance.getInputData().setResourceId(groupId));
        // Once the group is deleted, a name lookup gives an empty list rather than an error.
        assertTrue(((List<?>) data(call(auth, UserGroup_FindGroupnameService.NewInstance.getInstance(),
                UserGroup_FindGroupnameService.NewInstance.getInputData().setName(name)))).isEmpty());
    }
}
