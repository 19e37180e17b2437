// Stand-in for the uCrop image cropper's request builder (com.yalantis.ucrop.UCrop): a source and
// output image, an aspect ratio, an output size and options, handed to the crop fragment
// UCropFragment as extras. getError and getOutput read the error and output of a crop result.
package com.yalantis.ucrop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

public class UCrop {
    public static final int REQUEST_CROP = 69;
    public static final int RESULT_ERROR = 96;

    static final String EXTRA_INPUT_URI = "com.yalantis.ucrop.InputUri";
    static final String EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri";
    static final String EXTRA_ERROR = "com.yalantis.ucrop.Error";
    static final String EXTRA_ASPECT_RATIO_X = "com.yalantis.ucrop.AspectRatioX";
    static final String EXTRA_ASPECT_RATIO_Y = "com.yalantis.ucrop.AspectRatioY";
    static final String EXTRA_MAX_SIZE_X = "com.yalantis.ucrop.MaxSizeX";
    static final String EXTRA_MAX_SIZE_Y = "com.yalantis.ucrop.MaxSizeY";
    static final String EXTRA_COMPRESSION_FORMAT_NAME = "com.yalantis.ucrop.CompressionFormatName";
    static final String EXTRA_COMPRESSION_QUALITY = "com.yalantis.ucrop.CompressionQuality";

    private final Bundle extras = new Bundle();

    private UCrop(Uri source, Uri output) {
        extras.putParcelable(EXTRA_INPUT_URI, source);
        extras.putParcelable(EXTRA_OUTPUT_URI, output);
    }

    /** A crop of source, written to output. */
    public static UCrop of(Uri source, Uri output) {
        return new UCrop(source, output);
    }

    /** The aspect ratio x:y of the crop. */
    public UCrop withAspectRatio(float x, float y) {
        extras.putFloat(EXTRA_ASPECT_RATIO_X, x);
        extras.putFloat(EXTRA_ASPECT_RATIO_Y, y);
        return this;
    }

    /** The size of the output image. */
    public UCrop withMaxResultSize(int width, int height) {
        extras.putInt(EXTRA_MAX_SIZE_X, width);
        extras.putInt(EXTRA_MAX_SIZE_Y, height);
        return this;
    }

    public UCrop withOptions(Options options) {
        extras.putAll(options.options);
        return this;
    }

    /** The request as an intent. */
    public Intent getIntent(Context context) {
        return new Intent().putExtras(extras);
    }

    /** The crop fragment for the request's extras. */
    public UCropFragment getFragment(Bundle bundle) {
        UCropFragment fragment = new UCropFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /** The error of a failed crop, or null. */
    public static Throwable getError(Intent result) {
        return (Throwable) result.getSerializableExtra(EXTRA_ERROR);
    }

    /** The output image of a crop, or null. */
    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(EXTRA_OUTPUT_URI);
    }

    public static class Options {
        final Bundle options = new Bundle();

        /** The format the output image is compressed to. */
        public void setCompressionFormat(Bitmap.CompressFormat format) {
            options.putString(EXTRA_COMPRESSION_FORMAT_NAME, format.name());
        }

        /** The compression quality, 0 to 100. */
        public void setCompressionQuality(int quality) {
            options.putInt(EXTRA_COMPRESSION_QUALITY, quality);
        }

        /** Hides the bottom controls: this crop screen has none, so it changes nothing. */
        public void setHideBottomControls(boolean hide) {
        }

        /** Lets the user resize the crop frame: this crop screen has no frame, so it changes nothing. */
        public void setFreeStyleCropEnabled(boolean enabled) {
        }
    }
}
