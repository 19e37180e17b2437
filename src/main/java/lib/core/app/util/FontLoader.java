/*
 * Uses reflection to overwrite a private static Typeface field chosen by name. The asset is loaded
 * first, so a missing font throws before the field is touched and leaves the default as it was.
 */
package lib.core.app.util;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

/**
 * Replaces one of Typeface's static default faces (DEFAULT, MONOSPACE, SERIF ...) with a font from
 * the app's assets, so views that use that default show the app's font. Failures are printed.
 */
public class FontLoader {

    public static void register(Context context, String staticTypefaceFieldName, String fontAssetName) {
        try {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontAssetName);
            Field field = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            field.setAccessible(true);
            // The null target is allowed because the field is static. Views that read that default
            // afterward get the new face.
            field.set(null, typeface);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
