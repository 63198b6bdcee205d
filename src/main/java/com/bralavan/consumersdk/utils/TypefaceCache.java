package com.bralavan.consumersdk.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Process-wide cache, so each font file is read from assets at most once per process; entries are
 * never evicted. The HashMap is unsynchronized, so it assumes main-thread access.
 */
final class TypefaceCache {

    // Loaded typefaces, keyed by font file name
    private static final HashMap<String, Typeface> cache = new HashMap<>();

    // Default path to fonts folder in assets
    private static String fontDirectory = "fonts";

    static Typeface loadTypeface(Context context, String name) {
        Typeface typeface = cache.get(name);
        if (typeface == null) {
            // Loading font from assets folder
            typeface = Typeface.createFromAsset(context.getAssets(), fontDirectory + "/" + name);
            cache.put(name, typeface);
        }

        return typeface;
    }

}
