/*
 * Shows a single TextView and, on creation, asks the GeoQ SDK to register this device with the
 * example api key, a notification title and description, and a callback listener. Every outcome
 * ends up as a log line and as the TextView's text through show: success with the device id, an
 * error code and message, or a ConfigurationException from the builder chain or the call.
 */
package geoq.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.pelmerex.CallbackListener;
import com.pelmerex.ConfigurationException;
import com.pelmerex.Error;
import com.pelmerex.GeoQ;
import com.pelmerex.GeoQRegisterConfigBuilder;

/**
 * An example host app of the SDK: it registers this device and shows what the SDK answers.
 */
public class ExampleActivity extends Activity {

    static final String APIKEY = "example-apikey";

    TextView status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        status = new TextView(this);
        // The test polls for this "Registering" prefix until a callback replaces it.
        status.setText("Registering...");
        setContentView(status);
        try {
            GeoQ.getInstance().registerDevice(new GeoQRegisterConfigBuilder.Builder()
                    .withApiKey(APIKEY)
                    .withContext(this)
                    .withNotificationTitle("GeoQ example")
                    .withNotificationDescription("Sharing your location")
                    .withCallbackListener(new CallbackListener() {
                        @Override
                        public void onSuccess(Object deviceId) {
                            show("Registered device " + deviceId);
                        }

                        @Override
                        public void onError(Error error) {
                            show("Registration failed: " + error.getCode() + " " + error.getMessage());
                        }
                    })
                    .build());
        } catch (ConfigurationException e) {
            show("Bad configuration: " + e.getMessage());
        }
    }

    /**
     * The callback may run on a thread other than the UI thread, so the text is posted with
     * runOnUiThread while the log line is written at once on the calling thread.
     */
    private void show(String text) {
        Log.i("GeoQExample", text);
        runOnUiThread(() -> status.setText(text));
    }
}
