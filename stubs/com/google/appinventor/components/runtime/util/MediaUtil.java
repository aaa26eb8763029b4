// Stand-in for App Inventor's runtime (not served by any registry): only what the extensions use.
package com.google.appinventor.components.runtime.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.google.appinventor.components.runtime.Form;

import java.io.IOException;
import java.io.InputStream;

public final class MediaUtil {
    private MediaUtil() {
    }

    /** Reads an image from the app's assets; IOException where it can't be opened or decoded. */
    public static BitmapDrawable getBitmapDrawable(Form form, String path) throws IOException {
        // Opens only app assets here, unlike App Inventor, which also loads files and URLs.
        try (InputStream in = form.getAssets().open(path)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IOException("Unable to decode " + path);
            }
            return new BitmapDrawable(form.getResources(), bitmap);
        }
    }
}
