/*
 * Runs ARRenderer frame by frame with no real GL surface. Each draw feeds one rotation-vector
 * event into a shared SensorDataManager, renders a frame and drains the main looper. Three
 * handlers record the messages the renderer sends for label selection, popup picking and the
 * user's own handling. Surface creation and a 480×800 size come before the first frame. The tests
 * then check which POI is selected as the device turns north, east and down, and where a touch at
 * the centre is routed under each set of render flags.
 */
package com.solnedex.arbrowser.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RendererTest extends ArTestSupport {

    /**
     * Rotation vectors are the x, y, z parts of a unit quaternion with w implied. S alone on x is
     * a 90 degree turn about x, -S is the opposite turn, and the 0.5 entries with w = 0.5 make a
     * 120 degree turn about the axis (1,-1,-1).
     */
    private static final float S = (float) Math.sin(Math.PI / 4);
    private static final float[] FACING_NORTH = {S, 0, 0};
    private static final float[] FACING_EAST = {0.5f, -0.5f, -0.5f};
    private static final float[] FACING_DOWN = {-S, 0, 0};

    private final SensorDataManager sensors = new SensorDataManager(activity, false);
    private final List<Message> labels = new ArrayList<>();
    private final List<Message> popups = new ArrayList<>();
    private final List<Message> user = new ArrayList<>();

    /**
     * Message.obtain copies each message because the looper recycles the original once
     * handleMessage returns. The copies keep arg1 and arg2, which carry the POI indexes the tests
     * read.
     */
    private static Handler keeping(List<Message> into) {
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                into.add(Message.obtain(message));
            }
        };
    }

    private void draw(ARRenderer renderer, float[] rotationVector) {
        sensors.onSensorChanged(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR)).setValues(rotationVector).build());
        // The frame is drawn with null as the GL interface; the idle that follows delivers
        // whatever the frame posted to the handlers.
        renderer.onDrawFrame(null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ARRenderer renderer(POIManager manager) {
        ARRenderer renderer = new ARRenderer(activity, sensors, manager, keeping(labels), keeping(popups), keeping(user), false);
        renderer.onSurfaceCreated(null, null);
        // A 480×800 surface puts the centre, where the touches land, at 240,400.
        renderer.onSurfaceChanged(null, 480, 800);
        return renderer;
    }

    @Test
    public void thePoiInViewIsSelectedAndATouchedPoiIsPicked() {
        POIManager manager = manager();
        ARRenderer renderer = renderer(manager);
        // With the first two flags set, selections go to the label handler and picks to the popup
        // handler, and the user's handler gets nothing.
        renderer.setRenderFlags(true, true, false, false);

        draw(renderer, FACING_NORTH);
        // Facing north selects the north POI, index 0, and the frame clears the manager's
        // updated-list flag.
        assertEquals(0, labels.get(0).arg1);
        assertTrue(manager.isPoiInView());
        assertFalse("the new list is consumed", manager.isPoisListUpdated());
        renderer.handleTouch(240, 400);
        // The touch at the centre picks POI 0, which arrives in arg2. The corner touch hits no
        // POI, so only one popup message is sent.
        renderer.handleTouch(5, 5);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, popups.size());
        assertEquals(0, popups.get(0).arg2);

        draw(renderer, FACING_NORTH);
        // A label message is sent only when the selection changes. North again adds nothing, east
        // sends 1, and down, with no POI in view, sends -1.
        assertEquals("no news, no message", 1, labels.size());
        draw(renderer, FACING_EAST);
        assertEquals(1, labels.get(1).arg1);
        assertEquals(1, manager.getPoiNumInView());
        draw(renderer, FACING_DOWN);
        assertEquals(-1, labels.get(2).arg1);
        assertFalse(manager.isPoiInView());
        assertTrue(user.isEmpty());
    }

    @Test
    public void customSelectionAndPickingGoToTheUsersHandler() {
        ARRenderer renderer = renderer(manager());
        // With the last two flags set, the selection (arg1 = 1, the east POI) and then the touch
        // pick (arg2 = 1) both go to the user's handler.
        renderer.setRenderFlags(false, false, true, true);

        draw(renderer, FACING_EAST);
        renderer.handleTouch(240, 400);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, user.size());
        assertEquals(1, user.get(0).arg1);
        assertEquals(1, user.get(1).arg2);
        assertTrue(labels.isEmpty() && popups.isEmpty());
    }
}
