/*
 * Checks the POI side of the AR browser without rendering. It covers the licence refusal of the
 * shared view, and the bearing, distance, offset and radar position the manager computes for two
 * POIs around a user at 0,0. It also covers how removal by ID behaves before and after the first
 * location, and which colours the radar paints. Each test builds its own POIManager from the
 * helpers in ArTestSupport.
 */
package com.solnedex.arbrowser.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PoisAndRadarTest extends ArTestSupport {

    @Test
    public void anyKeyIsRefusedAndNothingStarts() {
        // The refusal was logged when the view field was built with the key no-licence. After it,
        // adding a POI returns -1, and resuming adds no child views to the AR view.
        assertTrue(ShadowLog.getLogsForTag("ARSDK").stream().anyMatch(log -> log.msg.equals("APP KEY INVALID!")));
        assertEquals(-1, view.addPoiToRenderList(poi(1, 1)));
        view.ResumeArView();
        assertEquals(0, view.getARviewInstance().getChildCount());
    }

    @Test
    public void poisArePlacedAroundTheUserAndOnTheRadar() {
        POIManager manager = manager();

        POI north = manager.getPoiByIndex(0);
        POI east = manager.getPoiByIndex(1);
        // 111.19 km is one degree of arc on a 6371 km sphere and 222.39 km is two. The north POI
        // is at bearing 0, and the east one is at 90 with the unit offset (1, 0).
        assertEquals(0, north.bearing, 1e-6);
        assertEquals(111.19, north.distanceFromUser, 0.01);
        assertEquals(90, east.bearing, 1e-6);
        assertEquals(222.39, east.distanceFromUser, 0.01);
        assertEquals(1, east.offsetX, 1e-6);
        assertEquals(0, east.offsetY, 1e-6);

        // the nearest at a fifth of the radar, the farthest at its edge
        int radius = Math.round(50 * activity.getResources().getDisplayMetrics().density);
        assertEquals(0.2f * radius, manager.getRadarPoisToDraw().get(0).Y_value, 0.01f);
        assertEquals(radius, manager.getRadarPoisToDraw().get(1).X_value, 0.01f);

        // Removing the same ID a second time returns false and leaves one POI.
        assertTrue(manager.removePoiByID(north.getPoi_ID()));
        assertFalse(manager.removePoiByID(north.getPoi_ID()));
        assertEquals(1, manager.getPoiListSize());
    }

    @Test
    public void aPoiRemovedBeforeTheFirstLocationLeavesTheOthersToBePlaced() {
        POIManager manager = new POIManager(activity);
        // addSinglePOI returns the ID that removePoiByID takes. After the north POI is removed,
        // the east POI moves to index 0 and is still placed at bearing 90 once the location comes.
        int north = manager.addSinglePOI(poi(1, 0));
        manager.addSinglePOI(poi(0, 2));

        assertTrue(manager.removePoiByID(north));
        locateUser(manager);

        assertEquals(1, manager.getRadarPoisToDraw().size());
        assertEquals(90, manager.getPoiByIndex(0).bearing, 1e-6);
    }

    @Test
    public void theRadarDrawsADotForEachPoiAndTheOneInViewRed() {
        POIManager manager = manager();
        // Marks the POI at index 1, the east one, as in view, so its dot is expected red and the
        // north dot white.
        manager.setPoiInView(true);
        manager.setPoiNumInView(1);
        RadarRenderer radar = new RadarRenderer(activity, new SensorDataManager(activity, false), manager, null, ARbrowserView.UI_ORIENTATION_PORTRAIT, false);
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);

        radar.onDraw(new Canvas(bitmap));

        int red = 0;
        int white = 0;
        // Counts pixels exactly equal to each colour over the whole 400×400 bitmap; more than five
        // of a colour shows that its dot was drawn.
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int pixel = bitmap.getPixel(x, y);
                red += pixel == Color.parseColor("#ed0707") ? 1 : 0;
                white += pixel == Color.WHITE ? 1 : 0;
            }
        }
        assertTrue("one red dot, " + red, red > 5);
        assertTrue("one white dot, " + white, white > 5);
    }
}
