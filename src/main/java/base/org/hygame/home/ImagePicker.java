/*
 * Lets the game scripts pick an image from the gallery and get it resized on disk. openPhoto
 * stores the requested size and output path in the one shared instance, then starts the pick
 * activity. The activity's result has to be routed to onActivityResult, which decodes, scales and
 * writes the image, then reports the path or "" through the bridge. A second openPhoto before the
 * result arrives overwrites the stored size and path.
 */
package base.org.hygame.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.util.Log;

import base.org.hygame.home.sdk.BaseSdkManager;

import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Picks a gallery image for the scripts: scales it to the asked size, writes it to the asked path
 * and tells the script function photoCallback that path ("" when nothing was picked).
 */
public class ImagePicker {
    /**
     * Request code that onActivityResult matches to tell this picker's result from the results of
     * other activities.
     */
    public static final int REQUEST_PICK_PHOTO = 2001;
    private static final ImagePicker INSTANCE = new ImagePicker();
    /**
     * Target size in pixels, set by openPhoto and read when the result arrives.
     */
    private int width, height;
    private String resultUrl;

    public static ImagePicker getInstance() {
        return INSTANCE;
    }

    public void openPhoto(int width, int height, String resultUrl) {
        this.width = width;
        this.height = height;
        this.resultUrl = resultUrl;
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        BaseSdkManager.getGameActivity().startActivityForResult(intent, REQUEST_PICK_PHOTO);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results of other requests are ignored, and no callback is made for them.
        if (requestCode != REQUEST_PICK_PHOTO) {
            return;
        }
        // Stays "" on a cancel, on missing data, or when reading, decoding, scaling or writing
        // throws, so the script still gets a call in each of those cases.
        String written = "";
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            try (InputStream in = BaseSdkManager.getGameActivity().getContentResolver().openInputStream(data.getData());
                 FileOutputStream out = new FileOutputStream(resultUrl)) {
                // The aspect ratio is not kept: a 400x300 photo asked as 100x100 is stretched to
                // 100x100. The filter flag true smooths the scaling.
                Bitmap scaled = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(in), width, height, true);
                // The format follows the path's extension, ignoring case: "a.JPG" gives JPEG, and
                // any other ending, including none, gives PNG. PNG ignores the quality value of
                // 90.
                boolean jpeg = resultUrl.toLowerCase().endsWith(".jpg") || resultUrl.toLowerCase().endsWith(".jpeg");
                scaled.compress(jpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 90, out);
                written = resultUrl;
            } catch (Exception e) {
                Log.e("ImagePicker", "photo not written: " + e);
            }
        }
        BaseJSJAVABridge.callJs("photoCallback", written);
    }
}
