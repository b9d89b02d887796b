package com.pelmerex;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.pelmerex.services.IService;
import com.pelmerex.services.IServiceParametersIn;

import geoq.stub.GeoQServer;

import org.junit.AfterClass;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Starts the stand-in server once on a free port, points the SDK at it, and waits for callbacks.
 */
public abstract class ServerTestSupport {

    public static final String APIKEY = "test-apikey";
    public static final String SECRET = "test-secret";
    public static GeoQServer server;

    public static synchronized GeoQServer server() throws IOException {
        if (server == null) {
            server = new GeoQServer(0);
            server.addApplication(APIKEY, SECRET);
            server.start();
        }
        System.setProperty("geoq.environment", server.getEnvironment());
        return server;
    }

    /** Logs in as the application on a connection of its own, and answers its login. */
    public static GeoQAuthenticate loginAsApplication(String connection) throws Exception {
        server();
        GeoQSDK sdk = GeoQSDK.getInstance().setProductionEnvironment(connection).setSynchronousMode();
        sdk.initialize("soa.api.geoq", APIKEY, new Result());
        Result login = new Result();
        sdk.loginAsApplication(SECRET, login);
        login.await();
        return sdk.getDefaultConfiguration().getAuth();
    }

    /** Registers a device of its own for the activity, as GeoQ does, and answers its id. */
    public static String registerDevice(Activity activity, String prefix) throws Exception {
        server();
        Result registered = new Result();
        GeoQSDK.getInstance().setProductionEnvironment(APIKEY);
        GeoQSDK.getInstance().initSdk(new InternalConfigBuilder.Builder()
                .withApi("soa.api.geoq").withApiKey(APIKEY)
                .withLocalDatabase(new LocalDatabaseWithSharedPreferences(activity.getPreferences(Context.MODE_PRIVATE)))
                .withDeviceManufacturerAndModel("Robolectric").withUniqueDeviceId(prefix + System.nanoTime())
                .withDeviceVersion("15").withContext(activity).withCallbackListener(registered)
                .build());
        return (String) registered.await().value;
    }

    /** Runs a service call as the SDK's callers do, and waits for its answer. */
    public static Result call(GeoQAuthenticate auth, IService service, IServiceParametersIn in) throws InterruptedException {
        Result result = new Result();
        service.execute(auth, in, result);
        return result.await();
    }

    /** The data of a service's answer. */
    @SuppressWarnings("unchecked")
    public static <T> T data(Result result) throws Exception {
        if (result.error != null) {
            throw new AssertionError(result.error.getCode() + ": " + result.error.getMessage());
        }
        Object message = result.value.getClass().getMethod("getMessage").invoke(result.value);
        return (T) message.getClass().getMethod("getData").invoke(message);
    }

    @AfterClass
    public static void forgetServer() {
        System.clearProperty("geoq.environment");
    }

    /** A listener that keeps what it is called with, and lets the test wait for it. */
    public static class Result extends CallbackListener {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicInteger answers = new AtomicInteger();
        public volatile Object value;
        public volatile Error error;

        @Override
        public void onSuccess(Object response) {
            value = response;
            answers.incrementAndGet();
            done.countDown();
        }

        @Override
        public void onError(Error error) {
            this.error = error;
            answers.incrementAndGet();
            done.countDown();
        }

        public Result await() throws InterruptedException {
            assertTrue("no answer", done.await(10, TimeUnit.SECONDS));
            return this;
        }
    }
}
