/*
 * Drives the label and popup layer and the sensor manager directly, without an AR view. One test
 * gives the first POI of the shared manager a label and a web action, shows the bottom label and
 * then the popup inside a frame layout set as the activity's content, clicks the popup's single
 * action and reads the intent the activity was asked to start. The other feeds synthetic sensor
 * events to SensorDataManager and checks the rotation matrix and heading it derives, first from a
 * rotation vector and then, in tablet mode, from accelerometer and magnetometer readings.
 */
package com.solnedex.arbrowser.general;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LabelsAndSensorsTest extends ArTestSupport {

    /**
     * Collects, depth first, every view of the given type under view that is currently shown, so
     * views that exist but are hidden are not counted. isShown is true only when the view and all
     * its ancestors are visible and the chain reaches a window. The caller passes in the list and
     * gets the same list back.
     */
    private static <T extends View> List<T> find(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view) && view.isShown()) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
        return found;
    }

    @Test
    public void thePoiInViewGetsItsLabelAndItsPopupStartsTheTappedAction() {
        POIManager manager = manager();
        POIlabel label = new POIlabel();
        label.setLabelTitle("Prado");
        label.setLabelDescription("Art museum");
        manager.getPoiByIndex(0).setPoiLabelProperty(label);
        POIaction web = new POIaction();
        web.setWebAction("https://museo.example");
        manager.getPoiByIndex(0).addPoiActionToList(web);
        FrameLayout container = new FrameLayout(activity);
        // Attaching the container to the activity's window is what lets find treat its views as
        // shown.
        activity.setContentView(container);
        PopupLabelManager labels = new PopupLabelManager(container, activity, manager, new Handler(Looper.getMainLooper()),
                ARbrowserView.UI_ORIENTATION_PORTRAIT, false);

        labels.showBottomLabel(0);
        // Advances two seconds of main-looper time so posted and delayed work runs before the
        // label is shown again and its title is looked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        labels.showBottomLabel(0);
        assertTrue(find(container, TextView.class, new ArrayList<>()).stream().anyMatch(t -> t.getText().toString().equals("Prado")));

        labels.showPopup(0);
        // Lets the popup's posted work run before its visibility and its action list are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(labels.isPopupVisible());
        ListView actions = find(container, ListView.class, new ArrayList<>()).get(0);
        assertEquals(1, actions.getAdapter().getCount());
        // Clicking position 0 runs the list's item listener, and idling lets queued work finish;
        // the next started activity then carries the action's URL as its data.
        actions.performItemClick(actions.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://museo.example", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void rotationEventsBecomeTheRotationMatrixAndOrientation() {
        SensorDataManager sensors = new SensorDataManager(activity, false);
        // sin(π/4) as the z value is a unit quaternion for 90 degrees about z, with w = cos(π/4)
        // implied by the rotation-vector convention.
        float s = (float) Math.sin(Math.PI / 4);

        // a quarter turn about the vertical axis
        sensors.onSensorChanged(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR)).setValues(new float[] {0, 0, s}).build());

        float[] matrix = sensors.getCurrentRotationMatrix();
        // For that quarter turn the upper 3×3 block is [[0,-1,0],[1,0,0],[0,0,1]] in a 4×4
        // row-major matrix whose last row and column come from the identity; the orientation about
        // axis 0 then reads -90.
        assertArrayEquals(new float[] {0, -1, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1}, matrix, 1e-6f);
        assertEquals(-90, sensors.getOrientationAroundChoosenAxis(0), 1e-4);

        // a tablet builds it from the accelerometer and the magnetometer, lying flat facing north
        SensorDataManager tablet = new SensorDataManager(activity, true);
        // Gravity of 9.81 along z, and a field whose horizontal part of 30 lies along y, put north
        // along y, so the expected heading is 0. The same pair is fed 200 times before the heading
        // is read, and the check allows one degree of error.
        for (int i = 0; i < 200; i++) {
            tablet.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                    .setValues(new float[] {0, 0, 9.81f}).build());
            tablet.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD))
                    .setValues(new float[] {0, 30, -40}).build());
        }
        assertEquals(0, tablet.getOrientationAroundChoosenAxis(0), 1);
    }
}
