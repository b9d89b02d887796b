/*
 * Runs three service scenarios on the test server, all keyed by a tag unique to the test instance.
 * The first stores triggers and lists them per place id. The second sends messages to one user and
 * to a group, then reads them back from the inboxes and the sent list. The third uploads a
 * template from a file, then updates, finds, lists, applies and deletes it. Each test logs in as
 * its own application and passes ids from create calls into later calls. Template creation is the
 * one call made directly through execute with a Result, because it also takes a file.
 */
package soa.api.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.pelmerex.GeoQAuthenticate;
import com.pelmerex.ServerTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import soa.api.common.services.ResourceId;
import soa.api.group.UserGroup_CreateService;
import soa.api.group.UserGroup_JoinService;
import soa.api.message.Message;
import soa.api.messaging.inbox.Messaging_GetMessageService;
import soa.api.messaging.inbox.Messaging_GetMessagesService;
import soa.api.template.Template;
import soa.api.template.TemplateApplied;
import soa.api.template.Template_ApplyService;
import soa.api.template.Template_CreateService;
import soa.api.template.Template_DeleteService;
import soa.api.template.Template_FindNameService;
import soa.api.template.Template_InfoService;
import soa.api.template.Template_ListService;
import soa.api.template.Template_UpdateService;
import soa.api.trigger.Trigger;
import soa.api.trigger.Trigger_CreateService;
import soa.api.trigger.Trigger_DeleteService;
import soa.api.trigger.Trigger_ListService;
import soa.api.user.User_CreateService;

@RunWith(RobolectricTestRunner.class)
public class MessagingServicesTest extends ServerTestSupport {

    /**
     * JUnit 4 builds a new instance for each test method, so each test gets its own tag. The tag
     * serves as place id, usernames, group name and template name, so lookups only see data made
     * in this run.
     */
    private final String tag = "msg-" + System.nanoTime();

    @Test
    public void triggersAreKeptPerPlace() throws Exception {
        GeoQAuthenticate auth = loginAsApplication("triggers");
        // Days, the time window and events are all sent as strings. Events is a JSON array of
        // from/to ranges, which the listing returns parsed, as the getTo check shows.
        String triggerId = ((ResourceId) data(call(auth, Trigger_CreateService.NewInstance.getInstance(), Trigger_CreateService.NewInstance.getInputData()
                .setName("Welcome").setPlaceId(tag).setType("enter").setText("Hello").setDays("1,2,3").setTimeFrom("08:00").setTimeTo("20:00")
                .setEvents("[{\"from\":\"2024-01-01 00:00:00\",\"to\":\"2024-12-31 23:59:59\"}]")))).getResourceId();

        // The tag doubles as the place id, so listing for it gives exactly this one trigger.
        List<Trigger> triggers = data(call(auth, Trigger_ListService.NewInstance.getInstance(), Trigger_ListService.NewInstance.getInputData().setPlaceId(tag)));
        assertEquals(1, triggers.size());
        assertEquals("Hello", triggers.get(0).getText());
        assertEquals("2024-12-31 23:59:59", triggers.get(0).getEvents().get(0).getTo());
        call(auth, Trigger_DeleteService.NewInstance.getInstance(), Trigger_DeleteService.NewInstance.getInputData().setResourceId(triggerId));
        assertTrue(((List<?>) data(call(auth, Trigger_ListService.NewInstance.getInstance(), Trigger_ListService.NewInstance.getInputData().setPlaceId(tag)))).isEmpty());
    }

    @Test
    public void messagesReachTheInboxesOfTheirUsers() throws Exception {
        GeoQAuthenticate auth = loginAsApplication("messaging");
        String ana = ((soa.api.user.Data) data(call(auth, User_CreateService.NewInstance.getInstance(), User_CreateService.NewInstance.getInputData().setUsername("ana-" + tag)))).getResourceId();
        String bea = ((soa.api.user.Data) data(call(auth, User_CreateService.NewInstance.getInstance(), User_CreateService.NewInstance.getInputData().setUsername("bea-" + tag)))).getResourceId();
        String group = ((ResourceId) data(call(auth, UserGroup_CreateService.NewInstance.getInstance(), UserGroup_CreateService.NewInstance.getInputData().setName(tag)))).getResourceId();
        // Only bea joins the group, and ana is reached by user id alone, so each inbox should hold
        // exactly one message.
        call(auth, UserGroup_JoinService.NewInstance.getInstance(), UserGroup_JoinService.NewInstance.getInputData().setResourceId(group).setId(bea));

        String toAna = ((ResourceId) data(call(auth, Messaging_SendService.NewInstance.getInstance(), Messaging_SendService.NewInstance.getInputData().setUserId(ana).setText("Hi Ana")))).getResourceId();
        String toGroup = ((ResourceId) data(call(auth, Messaging_SendService.NewInstance.getInstance(), Messaging_SendService.NewInstance.getInputData().setGroupId(group).setText("Hi group")))).getResourceId();

        // Inboxes return message ids, not bodies, so comparing with List.of checks both the count
        // and the id.
        List<String> anaInbox = data(call(auth, Messaging_GetMessagesService.NewInstance.getInstance(), Messaging_GetMessagesService.NewInstance.getInputData().setResourceId(ana)));
        List<String> beaInbox = data(call(auth, Messaging_GetMessagesService.NewInstance.getInstance(), Messaging_GetMessagesService.NewInstance.getInputData().setResourceId(bea)));
        assertEquals(List.of(toAna), anaInbox);
        assertEquals(List.of(toGroup), beaInbox);
        // Reading one message yields a JSON string, which is decoded with Gson into the inbox
        // message type.
        String read = data(call(auth, Messaging_GetMessageService.NewInstance.getInstance(), Messaging_GetMessageService.NewInstance.getInputData().setResourceId(toGroup)));
        assertEquals("Hi group", new Gson().fromJson(read, soa.api.message.inbox.Message.class).getText());
        // One page of up to 1000 sent messages. The group message's entry must carry the group id
        // and a total of "1", matching the single member who joined.
        List<Message> sent = data(call(auth, Messaging_ListService.NewInstance.getInstance(), Messaging_ListService.NewInstance.getInputData().setItems("1000").setOffset("0")));
        assertTrue(sent.stream().anyMatch(m -> toGroup.equals(m.getResourceId()) && group.equals(m.getGroupId()) && "1".equals(m.getTotal())));
    }

    @Test
    public void templatesAreUploadedAndApplied() throws Exception {
        GeoQAuthenticate auth = loginAsApplication("templates");
        File file = File.createTempFile("template", ".txt");
        // The template body holds ${user} and ${place} placeholders, written as UTF-8; the apply
        // step fills them later.
        Files.write(file.toPath(), "Hello ${user}, welcome to ${place}!".getBytes(StandardCharsets.UTF_8));
        // The Result is handed to execute as the callback target, and await then gives the
        // response that data unwraps.
        Result created = new Result();
        Template_CreateService.NewInstance.getInstance().execute(auth, Template_CreateService.NewInstance.getInputData()
                .setName(tag).setType("push").setSubType("welcome").setDescription("Greeting"), file, created);
        Template template = data(created.await());
        assertEquals(tag, template.getName());

        call(auth, Template_UpdateService.NewInstance.getInstance(), Template_UpdateService.NewInstance.getInputData().setResourceId(template.getResourceId()).setDescription("Welcome greeting"));
        Template info = data(call(auth, Template_InfoService.NewInstance.getInstance(), Template_InfoService.NewInstance.getInputData().setResourceId(template.getResourceId())));
        assertEquals("Welcome greeting", info.getDescription());
        List<Template> byName = data(call(auth, Template_FindNameService.NewInstance.getInstance(), Template_FindNameService.NewInstance.getInputData().setName(tag)));
        assertEquals(template.getResourceId(), byName.get(0).getResourceId());
        List<Template> listed = data(call(auth, Template_ListService.NewInstance.getInstance(), Template_ListService.NewInstance.getInputData().setType("push").setSubType("welcome").setItems("1000").setOffset("0")));
        assertTrue(listed.stream().anyMatch(t -> t.getResourceId().equals(template.getResourceId())));

        // Variables are a JSON array of name/value pairs, and each one fills its ${name}. With
        // user=Ana and place=Sol, "Hello ${user}, welcome to ${place}!" becomes "Hello Ana,
        // welcome to Sol!".
        TemplateApplied applied = data(call(auth, Template_ApplyService.NewInstance.getInstance(), Template_ApplyService.NewInstance.getInputData()
                .setName(tag).setType("push").setVariables("[{\"name\":\"user\",\"value\":\"Ana\"},{\"name\":\"place\",\"value\":\"Sol\"}]")));
        assertEquals("Hello Ana, welcome to Sol!", applied.getText());

        call(auth, Template_DeleteService.NewInstance.getInstance(), Template_DeleteService.NewInstance.getInputData().setResourceId(template.getResourceId()));
        // After the delete, info returns an error with code "1002" instead of data.
        assertEquals("1002", call(auth, Template_InfoService.NewInstance.getInstance(), Template_InfoService.NewInstance.getInputData().setResourceId(template.getResourceId())).error.getCode());
    }
}
