/*
 * Saves bitmaps as JPEG files in a hidden .fileRepository folder under external storage and checks
 * whether a saved image can still be read. getImage builds the File for a name in that folder, and
 * checkIfImageExists uses it and then decodes the file.
 */
package com.pelmerex.push;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * This class just handles how the images are stored in the
 * external storage
 */
public class ImageStorage {

    public static boolean checkIfImageExists(String imagename) {
        File file = null;
        file = getImage("/" + imagename + ".jpg");
        if (file == null)
            return false;
        String path = file.getAbsolutePath();

        try {
            // Existence alone is not enough: decodeFile returns null for a file that is not a
            // decodable image, so a partial or corrupt file reports false.
            if (file.exists() && BitmapFactory.decodeFile(path) != null) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }

        return false;

    }

    public static File getImage(String imagename) {

        File mediaImage = null;
        try {
            String root = Environment.getExternalStorageDirectory().toString();
            File myDir = new File(root);

            // A missing storage root yields null, which checkIfImageExists reports as false.
            if (!myDir.exists())
                return null;

            mediaImage = new File(myDir.getPath() + "/.fileRepository/" + imagename);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mediaImage;
    }


    public static String saveToSdCard(Bitmap bitmap, String filename) {

        String stored = null;
        File sdcard = new File(Environment.getExternalStorageDirectory().getAbsoluteFile(), ".fileRepository");
        sdcard.mkdir();
        File folder = new File(sdcard.getAbsoluteFile(), filename + ".jpg");
        // An existing file is never overwritten, and this null return is the same as for a failed
        // write.
        if (folder.exists())
            return null;

        try {
            FileOutputStream out = new FileOutputStream(folder);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
            } finally {
                out.close();
            }
            // Reached only after the stream closes without an exception; any failure leaves stored
            // null.
            stored = "success";

        } catch (Exception e) {
            e.printStackTrace();
        }
        return stored;
    }

}
