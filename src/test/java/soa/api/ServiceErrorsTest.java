/*
 * Checks how service failures reach the caller. The cases are a server refusal with its code and
 * message, a host that cannot be reached, and a local HttpServer that answers the first request
 * with messageCode 1006 and every later one with status 500. A second test runs an asynchronous
 * call with its own listener and checks that the answer arrives on a thread other than the test's.
 */
package soa.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.pelmerex.AsyncCallbackListener;
import com.pelmerex.Error;
import com.pelmerex.GeoQAuthenticate;
import com.pelmerex.ServerTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import soa.api.common.services.Count;
import soa.api.place.Place_CountService;
import soa.api.place.Place_DeleteService;
import soa.api.place.Place_InfoService;

@RunWith(RobolectricTestRunner.class)
public class ServiceErrorsTest extends ServerTestSupport {

    @Test
    public void errorsReachTheListener() throws Exception {
        GeoQAuthenticate auth = loginAsApplication("errors");

        // A missing resource comes back as code 1002, with a message that names the ID.
        Error refused = call(auth, Place_InfoService.NewInstance.getInstance(), Place_InfoService.NewInstance.getInputData().setResourceId("none")).error;
        assertEquals("1002", refused.getCode());
        assertEquals("No resource none", refused.getMessage());

        // Port 1 on the loopback address normally has no listener, so the call fails on
        // connecting.
        GeoQAuthenticate nowhere = new GeoQAuthenticate("http://127.0.0.1:1", "1.0");
        nowhere.setToken("token");
        Error unreachable = call(nowhere, Place_DeleteService.NewInstance.getInstance(), Place_DeleteService.NewInstance.getInputData().setResourceId("1")).error;
        // no reply read: the placeholder message
        assertEquals(null, unreachable.getCode());
        assertEquals("ERROR", unreachable.getMessage());

        // an expired token whose retry gets no reply is answered the same way
        AtomicInteger requests = new AtomicInteger();
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        HttpServer expiring = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        expiring.createContext("/", exchange -> {
            byte[] expired = "{\"response\":\"ERROR\",\"messageCode\":\"1006\"}".getBytes(StandardCharsets.UTF_8);
            // Only the first request gets the 1006 body with status 200. A length of -1 sends the
            // later 500 replies with no body.
            if (requests.incrementAndGet() == 1) {
                exchange.sendResponseHeaders(200, expired.length);
                exchange.getResponseBody().write(expired);
            } else {
                exchange.sendResponseHeaders(500, -1);
            }
            exchange.close();
        });
        expiring.start();
        try {
            GeoQAuthenticate expired = new GeoQAuthenticate("http://127.0.0.1:" + expiring.getAddress().getPort(), "1.0");
            expired.setToken("token");
            Error noReply = call(expired, Place_DeleteService.NewInstance.getInstance(), Place_DeleteService.NewInstance.getInputData().setResourceId("1")).error;
            assertEquals("ERROR", noReply.getMessage());
            // Two requests show that the call was sent again after the 1006 reply; the empty 500
            // then yields the same placeholder message.
            assertEquals(2, requests.get());
        } finally {
            // Stopping the server in finally frees the port even when an assertion fails.
            expiring.stop(0);
        }
    }

    @Test
    public void anAsyncListenerIsAnsweredOnAnotherThread() throws Exception {
        GeoQAuthenticate auth = loginAsApplication("errors");
        // Either callback releases the latch, so an error does not keep the test waiting the full
        // 10 seconds. The one-element arrays let the callbacks hand values back to the test
        // thread.
        CountDownLatch done = new CountDownLatch(1);
        Thread[] answeredOn = new Thread[1];
        Count[] count = new Count[1];

        Place_CountService.NewInstance.getInstance().execute(auth, Place_CountService.NewInstance.getInputData(), new AsyncCallbackListener() {
            @Override
            public void onSuccess(Object response) {
                answeredOn[0] = Thread.currentThread();
                count[0] = ((Place_CountService.ParametersOut) response).getMessage().getData();
                done.countDown();
            }

            @Override
            public void onError(Error error) {
                done.countDown();
            }
        });

        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertNotSame(Thread.currentThread(), answeredOn[0]);
        // The total arrives as a numeric string and must be zero or more.
        assertTrue(Integer.parseInt(count[0].getTotalItems()) >= 0);
    }
}
