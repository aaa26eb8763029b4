/*
 * Helpers for the notification component: one turns a drawable name into an android.R.drawable id
 * by reflection, and the other loads a bitmap from the app's assets.
 */
package co.com.ixdetro.MediaStyleNotification;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/**
 * Icon and image lookups for the notifications.
 */
public class Utils {

    /**
     * The id of a system drawable named as in code, such as "android.R.drawable.ic_media_pause";
     * a bare name such as "ic_media_pause" works too. 0 when there is no such drawable.
     */
    public static int IconResource(String name) {
        // Keeps only the text after the last dot, so "android.R.drawable.ic_media_pause" becomes
        // "ic_media_pause". A name without a dot is kept whole because lastIndexOf gives -1. A
        // null name throws here, before the try.
        String field = name.substring(name.lastIndexOf('.') + 1);
        try {
            // getInt(null) reads the static field; an unknown name throws NoSuchFieldException,
            // which the catch turns into 0.
            return android.R.drawable.class.getField(field).getInt(null);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Decodes an image from the app's assets; null when it can't be read.
     */
    public static Bitmap getBitmapFromAsset(Context context, String path) {
        // A missing asset throws in open and gives null; the stream is closed either way.
        try (InputStream is = context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(is);
        } catch (Exception e) {
            return null;
        }
    }
}
