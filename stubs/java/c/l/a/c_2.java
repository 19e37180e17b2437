// Stand-in for the uCrop image cropper's fragment under the short name the code writes
// (c.l.a.c_2): shows the crop of the source image, centred at the request's aspect ratio; u2
// rotates (1) or zooms in (0); m2 writes the crop at the request's output size and format and
// hands the result to the host's c.l.a.d_2 callback (RESULT_OK with the output, or 96 with the
// error).
package c.l.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class c_2 extends Fragment {
    private d_2 callback;
    private ImageView preview;
    private int rotation;
    private float zoom = 1f;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        callback = (d_2) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        preview = new ImageView(getContext());
        preview.setScaleType(ImageView.ScaleType.FIT_CENTER);
        showPreview();
        return preview;
    }

    /** Rotates by 90 degrees (1) or zooms in on the centre, back to the whole after three steps (0). */
    public void u2(int gesture) {
        if (gesture == 1) {
            rotation = (rotation + 90) % 360;
        } else {
            zoom = zoom >= 2f ? 1f : zoom + 0.5f;
        }
        showPreview();
    }

    /** Crops and saves the image, then reports the result. */
    public void m2() {
        callback.y(true);
        Bundle args = getArguments();
        Uri output = args.getParcelable(a_2.OUTPUT);
        Intent data = new Intent();
        int resultCode;
        try {
            Bitmap bitmap = crop();
            int width = args.getInt(a_2.MAX_WIDTH, bitmap.getWidth());
            int height = args.getInt(a_2.MAX_HEIGHT, bitmap.getHeight());
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            Bitmap.CompressFormat format = Bitmap.CompressFormat.valueOf(args.getString(a_2.FORMAT, "JPEG"));
            try (OutputStream out = "file".equals(output.getScheme())
                    ? new FileOutputStream(output.getPath())
                    : requireContext().getContentResolver().openOutputStream(output)) {
                bitmap.compress(format, args.getInt(a_2.QUALITY, 90), out);
            }
            data.putExtra(a_2.OUTPUT, output);
            resultCode = Activity.RESULT_OK;
        } catch (IOException | RuntimeException e) {
            data.putExtra(a_2.ERROR, e);
            resultCode = 96;
        }
        callback.y(false);
        callback.r(new i(resultCode, data));
    }

    private void showPreview() {
        if (preview == null) {
            return;
        }
        try {
            preview.setImageBitmap(crop());
        } catch (IOException | RuntimeException e) {
            preview.setImageDrawable(null);
        }
    }

    /** The rotated source, cut to the largest centred area of the aspect ratio, shrunk by the zoom. */
    private Bitmap crop() throws IOException {
        Bundle args = getArguments();
        Uri source = args.getParcelable(a_2.SOURCE);
        Bitmap bitmap;
        try (InputStream in = "file".equals(source.getScheme())
                ? new FileInputStream(new File(source.getPath()))
                : requireContext().getContentResolver().openInputStream(source)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        if (bitmap == null) {
            throw new IOException("Cannot decode " + source);
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float ratio = args.getFloat(a_2.ASPECT_X, width) / args.getFloat(a_2.ASPECT_Y, height);
        int cropWidth = Math.min(width, Math.round(height * ratio));
        int cropHeight = Math.min(height, Math.round(width / ratio));
        cropWidth = Math.max(1, Math.round(cropWidth / zoom));
        cropHeight = Math.max(1, Math.round(cropHeight / zoom));
        return Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
    }

    /** A crop result: the result code and its data. */
    public static class i {
        public final int a;
        public final Intent b;

        public i(int a, Intent b) {
            this.a = a;
            this.b = b;
        }
    }
}
