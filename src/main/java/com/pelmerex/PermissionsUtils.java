/*
 * Activity that asks for location permissions in two stages, then initializes the SDK and closes.
 * askPermissions() launches the foreground set only while its Utils flag is unset. It launches the
 * background set only once fine location is granted and that set's own flag is unset, and each
 * flag is set just before its launch. When nothing is launched it calls initDevice() directly, and
 * when something is, the launcher callback does, so the background request can only happen on a
 * later start of this activity.
 */
package com.pelmerex;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.pelmerex.util.Utils;

import java.util.Map;

public class PermissionsUtils extends AppCompatActivity {

    private static final int PERMISSION_FINE_REQUEST_CODE = 200;
    private static final int PERMISSION_BACKGROUND_REQUEST_CODE = 300;
    private static final int PERMISSION_READ_STATE = 400;

    final String[] backgroundPermissions = {android.Manifest.permission.ACCESS_BACKGROUND_LOCATION};
    /**
     * The battery-optimization exemption is requested together with the two location permissions.
     */
    final String[] foregroundPermissions = {android.Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS};

    private ActivityResultContracts.RequestMultiplePermissions multiplePermissionsContract;
    private ActivityResultLauncher<String[]> multiplePermissionLauncher;

    private void askPermissions(ActivityResultLauncher<String[]> multiplePermissionLauncher) {
        try {
            // Below API 23 permissions are granted at install, so no request is made and
            // initialization runs directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                if (!Utils.getAskedForegroundPermissions(this)){
                    Utils.setaskedForegroundpermissions(this, true);
                    multiplePermissionLauncher.launch(this.foregroundPermissions);
                }
                else if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    if (!Utils.getAskedBackgroundPermissions(this)){
                        Utils.setAskedBackgroundPermissions(this, true);
                        multiplePermissionLauncher.launch(this.backgroundPermissions);
                    }
                    else initDevice();
                }
                else initDevice();
            }
            else initDevice();
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * finish() runs in finally, so the activity closes even when SDK initialization throws.
     */
    private void initDevice(){
        try {
            GeoQ.getInstance().initializeSdk();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        finally {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.multiplePermissionsContract = new ActivityResultContracts.RequestMultiplePermissions();
        // The launcher is registered in onCreate, before askPermissions uses it, because the
        // Activity Result API requires registration before the activity starts. A denial is only
        // logged, and initialization proceeds either way.
        this.multiplePermissionLauncher = registerForActivityResult(
                this.multiplePermissionsContract,
                (Map<String, Boolean> isGranted) -> {
                    Log.d("PERMISSIONS", "Launcher result: " + isGranted.toString());
                    if (isGranted.containsValue(false)) {
                        Log.d("PERMISSIONS", "At least one of the permissions was not granted, launching again...");
                    }
                    initDevice();
                });

        this.askPermissions(this.multiplePermissionLauncher);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result arrays are empty when the request was interrupted
        if (requestCode == PERMISSION_FINE_REQUEST_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
            // A denial of the first permission for request code 200 marks the background stage as
            // asked, so askPermissions() then skips it.
            Utils.setAskedBackgroundPermissions(this, true);
        }
    }
}
