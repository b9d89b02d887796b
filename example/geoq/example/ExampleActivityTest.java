/*
 * Runs ExampleActivity under Robolectric and checks that its registration reaches onSuccess. The
 * server used is the one named by geoq.environment; when none is named, a GeoQServer is created
 * here with the example api key and a secret, and its environment is written into that property
 * for the SDK to read. The test then sets the permission state and a device id, starts the
 * activity, and polls its text while idling the main looper.
 */
package geoq.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.provider.Settings;

import com.pelmerex.util.Utils;

import geoq.stub.GeoQServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the example app under Robolectric, against the stand-in server named by the system
 * property geoq.environment, or one started here when none is named.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleActivityTest {

    @Test
    public void theExampleRegistersItsDevice() throws Exception {
        // The property is set for the whole JVM, so a later test in the same run sees this server
        // and skips starting another.
        if (System.getProperty("geoq.environment") == null) {
            GeoQServer server = new GeoQServer(0);
            server.addApplication(ExampleActivity.APIKEY, "example-secret");
            server.start();
            System.setProperty("geoq.environment", server.getEnvironment());
        }
        // Permission and flags are set before the activity is built, because onCreate starts
        // registration at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Utils.setaskedForegroundpermissions(RuntimeEnvironment.getApplication(), true);
        Utils.setAskedBackgroundPermissions(RuntimeEnvironment.getApplication(), true);
        // a device has an id; Robolectric's has none until it is given one
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "example-device");

        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        // Waits at most 100 × 50 ms = 5 seconds; each pass idles the main looper so text posted
        // through runOnUiThread is applied before the next check.
        for (int i = 0; i < 100 && activity.status.getText().toString().startsWith("Registering"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        String shown = activity.status.getText().toString();
        System.out.println("Example app shows: " + shown);
        // The shown text is the failure message, so a failed run reports "Registering..." after a
        // timeout, or the error code and message.
        assertTrue(shown, shown.startsWith("Registered device "));
    }
}
