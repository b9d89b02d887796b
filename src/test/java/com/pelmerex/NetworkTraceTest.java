/*
 * Checks how the network trace fills in mobile network values. With both an NR cell and an LTE
 * cell reported, the trace logged under the GEOQ tag is expected to take the 5G cell's MNC and
 * frequency, the power-off service state and the mid NR frequency range. The first test registers
 * a device with fine location granted and the permission prompts marked as asked before it calls
 * getTraza. The second test checks NetworkUtils.selectCell with a single cell and with null.
 */
package com.pelmerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.telephony.CellInfo;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.pelmerex.util.NetworkUtils;
import com.pelmerex.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellIdentityNrBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellInfoNrBuilder;
import org.robolectric.shadows.ServiceStateBuilder;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkTraceTest extends ServerTestSupport {

    /**
     * The two cells differ in MNC, channel number and TAC, so the trace shows which one was
     * picked: 07 and 632628 can only come from the NR cell.
     */
    private static final CellInfo NR = CellInfoNrBuilder.newBuilder()
            .setCellIdentity(CellIdentityNrBuilder.newBuilder().setMcc("214").setMnc("07").setNrarfcn(632628).setTac(77).build()).build();
    private static final CellInfo LTE = CellInfoLteBuilder.newBuilder()
            .setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc("214").setMnc("01").setEarfcn(1850).setTac(12).build()).build();

    @Test
    public void theTraceTakesTheCellsValuesPreferring5G() throws Exception {
        server();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Fine location is granted, and the foreground and background prompts are both marked as
        // asked, before the device is registered.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Utils.setaskedForegroundpermissions(activity, true);
        Utils.setAskedBackgroundPermissions(activity, true);
        // A fixed ANDROID_ID gives the device a known identifier.
        android.provider.Settings.Secure.putString(activity.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "trace-device");
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // Both cells are reported, NR first, so the trace has to choose between them.
        shadowOf(telephony).setAllCellInfo(Arrays.asList(NR, LTE));
        // The trace is expected to report voice registration state POWER_OFF as network_state and
        // the mid frequency range as network_frequencyNR_NSA.
        shadowOf(telephony).setServiceState(ServiceStateBuilder.newBuilder()
                .setVoiceRegState(ServiceState.STATE_POWER_OFF).setNrFrequencyRange(NetworkUtils.FREQUENCY_RANGE_MID).build());
        Result registered = new Result();
        GeoQ.getInstance().registerDevice(new GeoQRegisterConfigBuilder.Builder().withApiKey(APIKEY).withContext(activity)
                .withNotificationTitle("GeoQ").withNotificationDescription("Tracking").withCallbackListener(registered).build());
        registered.await();

        GeoQ.getInstance().getTraza(new android.location.Location("gps"));

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("GEOQ");
        // The last GEOQ log line is taken to be the trace that getTraza has just written.
        String trace = logs.get(logs.size() - 1).msg;
        // The trace is passed as the assertion message, so a failure shows the whole trace.
        assertTrue(trace, trace.contains("{\"name\":\"network_state\",\"value\":\"POWER_OFF\"}"));
        assertTrue(trace, trace.contains("{\"name\":\"network_type\",\"value\":\"" + NetworkUtils.NETWORK_TYPE_5G + "\"}"));
        assertTrue(trace, trace.contains("{\"name\":\"network_mnc\",\"value\":\"07\"}"));
        assertTrue(trace, trace.contains("{\"name\":\"network_frequency\",\"value\":\"632628\"}"));
        assertTrue(trace, trace.contains("{\"name\":\"network_frequencyNR_NSA\",\"value\":\"MID\"}"));
    }

    @Test
    public void aLoneCellIsSelectedAndNoCellsGiveNone() {
        // A single cell is returned as it is, even though it is LTE, and a null list gives null.
        assertEquals(LTE, NetworkUtils.selectCell(Arrays.asList(LTE)));
        assertEquals(null, NetworkUtils.selectCell(null));
    }
}
