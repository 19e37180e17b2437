// Stand-in for the uCrop image cropper's request builder under the short name the code writes
// (c.l.a.a_2): a source and output image, an aspect ratio, an output size and options, handed to
// the crop fragment c.l.a.c_2 as extras. a and e read the error and output of a crop result.
package c.l.a;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

public class a_2 {
    static final String SOURCE = "c.l.a.Source";
    static final String OUTPUT = "c.l.a.Output";
    static final String ERROR = "c.l.a.Error";
    static final String ASPECT_X = "c.l.a.AspectX";
    static final String ASPECT_Y = "c.l.a.AspectY";
    static final String MAX_WIDTH = "c.l.a.MaxWidth";
    static final String MAX_HEIGHT = "c.l.a.MaxHeight";
    static final String FORMAT = "c.l.a.Format";
    static final String QUALITY = "c.l.a.Quality";

    private final Bundle extras = new Bundle();

    private a_2(Uri source, Uri output) {
        extras.putParcelable(SOURCE, source);
        extras.putParcelable(OUTPUT, output);
    }

    /** A crop of source, written to output. */
    public static a_2 f(Uri source, Uri output) {
        return new a_2(source, output);
    }

    /** The aspect ratio x:y of the crop. */
    public a_2 g(float x, float y) {
        extras.putFloat(ASPECT_X, x);
        extras.putFloat(ASPECT_Y, y);
        return this;
    }

    /** The size of the output image. */
    public a_2 h(int width, int height) {
        extras.putInt(MAX_WIDTH, width);
        extras.putInt(MAX_HEIGHT, height);
        return this;
    }

    public a_2 i(a_3 options) {
        extras.putAll(options.options);
        return this;
    }

    /** The request as an intent. */
    public Intent d(Context context) {
        return new Intent().putExtras(extras);
    }

    /** The crop fragment for the request's extras. */
    public c_2 c(Bundle bundle) {
        c_2 fragment = new c_2();
        fragment.setArguments(bundle);
        return fragment;
    }

    /** The error of a failed crop, or null. */
    public static Throwable a(Intent result) {
        return (Throwable) result.getSerializableExtra(ERROR);
    }

    /** The output image of a crop, or null. */
    public static Uri e(Intent result) {
        return result.getParcelableExtra(OUTPUT);
    }

    public static class a_3 {
        final Bundle options = new Bundle();

        /** The format the output image is compressed to. */
        public void b(Bitmap.CompressFormat format) {
            options.putString(FORMAT, format.name());
        }

        /** The compression quality, 0 to 100. */
        public void c(int quality) {
            options.putInt(QUALITY, quality);
        }

        /** Hides the bottom controls: this crop screen has none, so it changes nothing. */
        public void e(boolean hide) {
        }

        /** Lets the user resize the crop frame: this crop screen has no frame, so it changes nothing. */
        public void d(boolean enabled) {
        }
    }
}
