package geoq.example;

import android.app.Activity;
import android.os.Bundle;

import com.solnedex.arbrowser.general.ARbrowserView;
import com.solnedex.arbrowser.general.POI;
import com.solnedex.arbrowser.general.POIaction;

/**
 * An example host app of the AR browser: it shows the AR view with two POIs and their actions.
 * The view needs a licensed key, which this project does not hold: without one it stays empty
 * and logs "APP KEY INVALID!".
 */
public class ArExampleActivity extends Activity {

    static final String KEY = "unlicensed-example-key";

    ARbrowserView arView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arView = new ARbrowserView(this, ARbrowserView.UI_ORIENTATION_ALL, KEY, ARbrowserView.SCREEN_ORIENTATION_PORTRAIT, false, true);
        setContentView(arView.getARviewInstance());

        POI museum = new POI();
        museum.setLatitude(40.4138);
        museum.setLongitude(-3.6921);
        POIaction web = new POIaction();
        web.setWebAction("https://www.museodelprado.es");
        museum.addPoiActionToList(web);
        arView.addPoiToRenderList(museum);

        POI park = new POI();
        park.setLatitude(40.4153);
        park.setLongitude(-3.6845);
        POIaction directions = new POIaction();
        directions.setMapDirectionAction(true);
        park.addPoiActionToList(directions);
        arView.addPoiToRenderList(park);
    }

    @Override
    protected void onResume() {
        super.onResume();
        arView.ResumeArView();
    }

    @Override
    protected void onPause() {
        arView.PauseArView();
        super.onPause();
    }
}
