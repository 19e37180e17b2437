/*
 * Crops each picked image about its centre to the fragment's crop ratio, writes it as a JPEG into
 * the hidden crop folder, and sends the joined paths to the Unity scene. Any failure shows a toast
 * and sends nothing. After sending, the video gallery screen is closed when it is open.
 */
package app.media.sender;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.Toast;

import app.imageselect.ImageSelectFragment;

import com.example.mbitlyrical.application.MyApplication;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * The auto crop of the picker: cuts the middle of each picked image to the theme's width to height
 * ratio, saves it beside the manual crops and sends the paths to the engine as the crop screen
 * does.
 */
public class ImageSender {

    public void send(ImageSelectFragment fragment, String uris) {
        File folder = new File(MyApplication.appFolder, ".CropTempImg");
        folder.mkdirs();
        float ratio = fragment.cropWidth / (float) fragment.cropHeight;
        String paths = null;
        // The tag is escaped because split takes a regular expression.
        String[] parts = uris.split("\\" + MyApplication.defaultTag);
        try {
            for (int i = 0; i < parts.length; i++) {
                InputStream in = fragment.requireActivity().getContentResolver().openInputStream(Uri.parse(parts[i]));
                // An image that cannot be decoded gives a null bitmap, and the exception that
                // follows is caught below, so a toast shows and nothing is sent.
                Bitmap source = BitmapFactory.decodeStream(in);
                in.close();
                // Fits the largest box of the ratio: with ratio 1.5 and a 1000x1000 image, width
                // is min(1000, 1500) = 1000 and height is min(1000, round(1000 / 1.5)) = 667, cut
                // from y = (1000 - 667) / 2 = 166.
                int width = Math.min(source.getWidth(), Math.round(source.getHeight() * ratio));
                int height = Math.min(source.getHeight(), Math.round(width / ratio));
                Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2, width, height);
                // Time plus index keeps names distinct when several images are written in the same
                // millisecond.
                File out = new File(folder, System.currentTimeMillis() + "_" + i + "_.jpg");
                FileOutputStream fos = new FileOutputStream(out);
                cropped.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();
                // Paths are joined with "?" for the engine, not with the tag the uris came in
                // with.
                paths = paths == null ? out.getAbsolutePath() : paths + "?" + out.getAbsolutePath();
            }
        } catch (Exception e) {
            Toast.makeText(fragment.requireActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        // More than one part goes to the engine's multiple-image method, and a single part goes to
        // the single-image one.
        if (parts.length > 1) {
            UnityPlayer.UnitySendMessage("SelectImage", "ReceiveSelectedMultipleImagePath", paths);
        } else {
            UnityPlayer.UnitySendMessage("SelectImage", "ReceiveSelectedSingleImagePath", paths);
        }
        if (MyApplication.videoGalleryActivity != null) {
            MyApplication.videoGalleryActivity.finish();
        }
    }
}
