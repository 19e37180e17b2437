// Stand-in for the uCrop image cropper's fragment (com.yalantis.ucrop.UCropFragment): shows the
// crop of the source image, centred at the request's aspect ratio; applyGesture rotates (1) or
// zooms in (0); cropAndSaveImage writes the crop at the request's output size and format and hands
// the result to the host's UCropFragmentCallback (RESULT_OK with the output, or UCrop.RESULT_ERROR with the error).
package com.yalantis.ucrop;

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

public class UCropFragment extends Fragment {
    private UCropFragmentCallback callback;
    private ImageView preview;
    private int rotation;
    private float zoom = 1f;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        callback = (UCropFragmentCallback) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        preview = new ImageView(getContext());
        preview.setScaleType(ImageView.ScaleType.FIT_CENTER);
        showPreview();
        return preview;
    }

    /** Rotates by 90 degrees (1) or zooms in on the centre, back to the whole after three steps (0). */
    public void applyGesture(int gesture) {
        if (gesture == 1) {
            rotation = (rotation + 90) % 360;
        } else {
            zoom = zoom >= 2f ? 1f : zoom + 0.5f;
        }
        showPreview();
    }

    /** Crops and saves the image, then reports the result. */
    public void cropAndSaveImage() {
        callback.loadingProgress(true);
        Bundle args = getArguments();
        Uri output = args.getParcelable(UCrop.EXTRA_OUTPUT_URI);
        Intent data = new Intent();
        int resultCode;
        try {
            Bitmap bitmap = crop();
            int width = args.getInt(UCrop.EXTRA_MAX_SIZE_X, bitmap.getWidth());
            int height = args.getInt(UCrop.EXTRA_MAX_SIZE_Y, bitmap.getHeight());
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            Bitmap.CompressFormat format = Bitmap.CompressFormat.valueOf(args.getString(UCrop.EXTRA_COMPRESSION_FORMAT_NAME, "JPEG"));
            try (OutputStream out = "file".equals(output.getScheme())
                    ? new FileOutputStream(output.getPath())
                    : requireContext().getContentResolver().openOutputStream(output)) {
                bitmap.compress(format, args.getInt(UCrop.EXTRA_COMPRESSION_QUALITY, 90), out);
            }
            data.putExtra(UCrop.EXTRA_OUTPUT_URI, output);
            resultCode = Activity.RESULT_OK;
        } catch (IOException | RuntimeException e) {
            data.putExtra(UCrop.EXTRA_ERROR, e);
            resultCode = UCrop.RESULT_ERROR;
        }
        callback.loadingProgress(false);
        callback.onCropFinish(new UCropResult(resultCode, data));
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
        Uri source = args.getParcelable(UCrop.EXTRA_INPUT_URI);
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
        float ratio = args.getFloat(UCrop.EXTRA_ASPECT_RATIO_X, width) / args.getFloat(UCrop.EXTRA_ASPECT_RATIO_Y, height);
        int cropWidth = Math.min(width, Math.round(height * ratio));
        int cropHeight = Math.min(height, Math.round(width / ratio));
        cropWidth = Math.max(1, Math.round(cropWidth / zoom));
        cropHeight = Math.max(1, Math.round(cropHeight / zoom));
        return Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
    }

    /** A crop result: the result code and its data. */
    public static class UCropResult {
        public final int mResultCode;
        public final Intent mResultData;

        public UCropResult(int mResultCode, Intent mResultData) {
            this.mResultCode = mResultCode;
            this.mResultData = mResultData;
        }
    }
}
