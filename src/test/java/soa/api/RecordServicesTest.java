/*
 * Runs whole service calls against the server from ServerTestSupport, with each test logged in as
 * its own application. Records are created first and then read back through the find, count, info
 * and list services, so each assertion depends on the create calls before it. Names, categories,
 * types and the folder all use the per-instance tag, so the filters match only this run's records.
 * Most calls go through call, with data taking the payload out of the Result it returns. The
 * upload is executed directly, with a Result standing in as its listener and await waiting for the
 * answer.
 */
package soa.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelmerex.GeoQAuthenticate;
import com.pelmerex.ServerTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import soa.api.common.services.BatchService;
import soa.api.common.services.Count;
import soa.api.common.services.ResourceId;
import soa.api.messaging.inbox.Messaging_GetMessagesService;
import soa.api.place.Place_CountService;
import soa.api.resource.Resource;
import soa.api.scheduler.Scheduler_CreateService;
import soa.api.scheduler.Scheduler_DeleteService;
import soa.api.scheduler.Scheduler_InfoAsyncService;
import soa.api.scheduler.Scheduler_InfoExecutionsService;
import soa.api.scheduler.Scheduler_InfoService;
import soa.api.scheduler.Scheduler_ListFinishedService;
import soa.api.scheduler.Scheduler_ListService;
import soa.api.scheduler.Task;
import soa.api.scheduler.TaskExecution;
import soa.api.storage.Node;
import soa.api.storage.Storage_AddFileToFolderService;
import soa.api.storage.Storage_AddPropertiesFileService;
import soa.api.storage.Storage_CreateFolderService;
import soa.api.storage.Storage_DeleteFileService;
import soa.api.storage.Storage_GetFileService;
import soa.api.storage.Storage_ListService;
import soa.api.storage.Storage_UploadFileService;
import soa.api.trackingevents.TrackingEvent;
import soa.api.trackingevents.TrackingEvent_CountEventsService;
import soa.api.trackingevents.TrackingEvent_CountSourceService;
import soa.api.trackingevents.TrackingEvent_CountTargetService;
import soa.api.trackingevents.TrackingEvent_CreateService;
import soa.api.trackingevents.TrackingEvent_FindService;
import soa.api.trackingevents.TrackingEvent_FindSourceService;
import soa.api.trackingevents.TrackingEvent_FindTargetService;
import soa.api.trackingevents.TrackingEvent_InfoService;
import soa.api.user.User_CreateService;

@RunWith(RobolectricTestRunner.class)
public class RecordServicesTest extends ServerTestSupport {

    /**
     * System.nanoTime makes the tag differ between runs and between test instances, so records
     * left on the server by earlier runs fall outside every filter below.
     */
    private final String tag = "rec-" + System.nanoTime();

    @Test
    public void trackingEventsAreFoundAndCountedBySourceAndTarget() throws Exception {
        GeoQAuthenticate auth = loginAsApplication("events");
        // The sources are home, home and work, and the targets shop, gym and shop. Finding by
        // source home or by target shop therefore yields 2, and counting source work yields 1.
        String[][] events = {{"home", "shop"}, {"home", "gym"}, {"work", "shop"}};
        String first = null;
        for (String[] event : events) {
            // Extra is a JSON array of name/value pairs; the info call returns it as a list whose
            // first entry has the value foot.
            TrackingEvent created = data(call(auth, TrackingEvent_CreateService.NewInstance.getInstance(), TrackingEvent_CreateService.NewInstance
                    .getInputData().setSource(event[0]).setTarget(event[1]).setCategory(tag).setType("visit").setLabel("l")
                    .setExtra("[{\"name\":\"by\",\"value\":\"foot\"}]")));
            // Keeps the resource ID of the first event, home to shop, for the info call.
            first = first == null ? created.getResourceId() : first;
        }

        TrackingEvent info = data(call(auth, TrackingEvent_InfoService.NewInstance.getInstance(), TrackingEvent_InfoService.NewInstance.getInputData().setResourceId(first)));
        assertEquals("shop", info.getTarget());
        assertEquals("foot", info.getExtra().get(0).getValue());
        assertEquals(3, ((List<?>) data(call(auth, TrackingEvent_FindService.NewInstance.getInstance(), TrackingEvent_FindService.NewInstance.getInputData().setCategory(tag)))).size());
        assertEquals(2, ((List<?>) data(call(auth, TrackingEvent_FindSourceService.NewInstance.getInstance(), TrackingEvent_FindSourceService.NewInstance.getInputData().setCategory(tag).setSource("home")))).size());
        assertEquals(2, ((List<?>) data(call(auth, TrackingEvent_FindTargetService.NewInstance.getInstance(), TrackingEvent_FindTargetService.NewInstance.getInputData().setCategory(tag).setTarget("shop")))).size());
        // The count services give totalItems as a string, so the expected values are written "3",
        // "1" and "2".
        assertEquals("3", ((Count) data(call(auth, TrackingEvent_CountEventsService.NewInstance.getInstance(), TrackingEvent_CountEventsService.NewInstance.getInputData().setCategory(tag)))).getTotalItems());
        assertEquals("1", ((Count) data(call(auth, TrackingEvent_CountSourceService.NewInstance.getInstance(), TrackingEvent_CountSourceService.NewInstance.getInputData().setCategory(tag).setSource("work")))).getTotalItems());
        assertEquals("2", ((Count) data(call(auth, TrackingEvent_CountTargetService.NewInstance.getInstance(), TrackingEvent_CountTargetService.NewInstance.getInputData().setCategory(tag).setTarget("shop")))).getTotalItems());
    }

    @Test
    public void scheduledTasksRunTheirServiceWhenDue() throws Exception {
        GeoQAuthenticate auth = loginAsApplication("scheduler");
        // The new user's resource ID names the inbox that the scheduled message is sent to,
        // through the userId service parameter.
        String ana = ((soa.api.user.Data) data(call(auth, User_CreateService.NewInstance.getInstance(), User_CreateService.NewInstance.getInputData().setUsername(tag)))).getResourceId();
        // A past date with two executions; the test expects both runs to be done by the time it
        // reads the task back.
        Resource task = data(call(auth, Scheduler_CreateService.NewInstance.getInstance(), Scheduler_CreateService.NewInstance.getInputData()
                .setName(tag).setType(tag).setApi("soa.api.geoq").setService("soa.api.messaging.send")
                .setServiceParameters("userId=" + ana + "&text=Reminder").setDate("2020-01-01 00:00:00").setExecutions("2")));
        // Dated far in the future, this task is listed under the tag but not finished. Deleting it
        // takes the list for the tag from 2 to 1.
        Resource later = data(call(auth, Scheduler_CreateService.NewInstance.getInstance(), Scheduler_CreateService.NewInstance.getInputData()
                .setName(tag + "-later").setType(tag).setService("soa.api.place.count").setDate("2999-01-01 00:00:00")));

        Task info = data(call(auth, Scheduler_InfoService.NewInstance.getInstance(), Scheduler_InfoService.NewInstance.getInputData().setResourceId(task.getResourceId())));
        // The counter and the executions list both show two runs, and the first run answered OK.
        assertEquals(2, info.getCounter());
        List<TaskExecution> executions = data(call(auth, Scheduler_InfoExecutionsService.NewInstance.getInstance(), Scheduler_InfoExecutionsService.NewInstance.getInputData().setResourceId(task.getResourceId())));
        assertEquals(2, executions.size());
        assertEquals("OK", executions.get(0).getResponse().getMessage().getResponse());
        // each run sent the task's message to the inbox it names
        assertEquals(2, ((List<?>) data(call(auth, Messaging_GetMessagesService.NewInstance.getInstance(), Messaging_GetMessagesService.NewInstance.getInputData().setResourceId(ana)))).size());
        assertEquals(2, ((List<?>) data(call(auth, Scheduler_ListService.NewInstance.getInstance(), Scheduler_ListService.NewInstance.getInputData().setType(tag)))).size());
        List<Task> finished = data(call(auth, Scheduler_ListFinishedService.NewInstance.getInstance(), Scheduler_ListFinishedService.NewInstance.getInputData().setType(tag)));
        // Only the past task is finished, and comparing ID lists also checks that there is exactly
        // one.
        assertEquals(List.of(task.getResourceId()), finished.stream().map(Task::getResourceId).collect(java.util.stream.Collectors.toList()));
        call(auth, Scheduler_DeleteService.NewInstance.getInstance(), Scheduler_DeleteService.NewInstance.getInputData().setResourceId(later.getResourceId()));
        assertEquals(1, ((List<?>) data(call(auth, Scheduler_ListService.NewInstance.getInstance(), Scheduler_ListService.NewInstance.getInputData().setType(tag)))).size());

        // an asynchronous call answers a ticket, whose result is read later
        Result async = call(auth, Place_CountService.NewInstance.getInstance(), Place_CountService.NewInstance.getInputData().withAsynchronousExecution());
        // An asynchronous call's reply carries a ticket in its message instead of the count, so
        // the Result's raw value is cast here rather than read through data.
        String ticket = ((Place_CountService.ParametersOut) async.value).getMessage().getTicket();
        // The ticket looks up the batch entry, which names the service that ran and its OK
        // response.
        BatchService batch = data(call(auth, Scheduler_InfoAsyncService.NewInstance.getInstance(), Scheduler_InfoAsyncService.NewInstance.getInputData().setTicket(ticket)));
        assertEquals("soa.api.place.count", batch.getProcess());
        assertEquals("OK", batch.getMessage().getResponse());
    }

    @Test
    public void filesAreUploadedFiledAndDescribed() throws Exception {
        GeoQAuthenticate auth = loginAsApplication("storage");
        String folder = "/" + tag;
        data(call(auth, Storage_CreateFolderService.NewInstance.getInstance(), Storage_CreateFolderService.NewInstance.getInputData().setPath(folder).setFileFolderType("folder")));
        // The temp file holds the two lines a,b and 1,2 with their newlines, 8 bytes, which is the
        // size the stored node reports.
        File file = File.createTempFile("report", ".csv");
        Files.write(file.toPath(), "a,b\n1,2\n".getBytes(StandardCharsets.UTF_8));
        Result uploaded = new Result();
        // The upload to /inbox/report.csv answers through the Result, and await blocks until that
        // answer, which holds the new file's resource ID.
        Storage_UploadFileService.NewInstance.getInstance().execute(auth, Storage_UploadFileService.NewInstance.getInputData().setPath("/inbox/report.csv"), file, uploaded);
        String fileId = ((ResourceId) data(uploaded.await())).getResourceId();

        // The file is later addressed as folder/report.csv, yet reading it by the upload's ID
        // shows the property set through that path. Both paths therefore reach the same stored
        // file.
        call(auth, Storage_AddFileToFolderService.NewInstance.getInstance(), Storage_AddFileToFolderService.NewInstance.getInputData().setFromPath("/inbox/report.csv").setToPath(folder));
        call(auth, Storage_AddPropertiesFileService.NewInstance.getInstance(), Storage_AddPropertiesFileService.NewInstance.getInputData()
                .setPath(folder + "/report.csv").setExtra("[{\"name\":\"owner\",\"value\":\"ana\"}]"));
        Node got = data(call(auth, Storage_GetFileService.NewInstance.getInstance(), Storage_GetFileService.NewInstance.getInputData().setResourceId(fileId)));
        assertEquals(8, got.getSize());
        assertEquals("owner", got.getProperties().get(0).getName());
        Node listed = data(call(auth, Storage_ListService.NewInstance.getInstance(), Storage_ListService.NewInstance.getInputData().setPath(folder)));
        assertEquals("report.csv", listed.getContents()[0].getName());

        call(auth, Storage_DeleteFileService.NewInstance.getInstance(), Storage_DeleteFileService.NewInstance.getInputData().setPath(folder + "/report.csv"));
        Node empty = data(call(auth, Storage_ListService.NewInstance.getInstance(), Storage_ListService.NewInstance.getInputData().setPath(folder)));
        // After the delete, the listing still has a contents array, which is empty.
        assertTrue(empty.getContents().length == 0);
    }
}
