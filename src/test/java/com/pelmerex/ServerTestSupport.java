package com.pelmerex;

import static org.junit.Assert.assertTrue;

import geoq.stub.GeoQServer;

import org.junit.AfterClass;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Starts the stand-in server once on a free port, points the SDK at it, and waits for callbacks.
 */
public abstract class ServerTestSupport {

    static final String APIKEY = "test-apikey";
    static final String SECRET = "test-secret";
    static GeoQServer server;

    static synchronized GeoQServer server() throws IOException {
        if (server == null) {
            server = new GeoQServer(0);
            server.addApplication(APIKEY, SECRET);
            server.start();
        }
        System.setProperty("geoq.environment", server.getEnvironment());
        return server;
    }

    @AfterClass
    public static void forgetServer() {
        System.clearProperty("geoq.environment");
    }

    /** A listener that keeps what it is called with, and lets the test wait for it. */
    static class Result extends CallbackListener {
        final CountDownLatch done = new CountDownLatch(1);
        volatile Object value;
        volatile Error error;

        @Override
        public void onSuccess(Object response) {
            value = response;
            done.countDown();
        }

        @Override
        public void onError(Error error) {
            this.error = error;
            done.countDown();
        }

        Result await() throws InterruptedException {
            assertTrue("no answer", done.await(10, TimeUnit.SECONDS));
            return this;
        }
    }
}
