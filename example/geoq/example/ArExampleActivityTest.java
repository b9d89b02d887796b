package geoq.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the AR example under Robolectric: with the licence check in force the view stays empty
 * and says so in the log.
 */
@RunWith(RobolectricTestRunner.class)
public class ArExampleActivityTest {

    @Test
    public void theUnlicensedViewStaysEmpty() {
        ActivityController<ArExampleActivity> controller = Robolectric.buildActivity(ArExampleActivity.class).setup();
        ArExampleActivity activity = controller.get();
        controller.pause().resume();

        assertTrue(ShadowLog.getLogsForTag("ARSDK").stream().anyMatch(log -> log.msg.equals("APP KEY INVALID!")));
        assertEquals(0, activity.arView.getARviewInstance().getChildCount());
        System.out.println("AR example: " + ShadowLog.getLogsForTag("ARSDK").get(0).msg);
    }
}
