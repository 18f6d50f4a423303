/*
 * Maps font types 0 to 13 to font files in the app assets and caches one Typeface per type.
 * loadFontByType forwards to get. get looks the type up in a shared Hashtable while holding its
 * lock, creates the Typeface from assets on the first request and returns the cached one on later
 * requests. A type with no matching file, or a file that fails to load, gives null and is not
 * cached.
 */
package com.jalnero.gallabex.subclasses;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class SFont {
    /**
     * Paths are relative to the assets folder, as Typeface.createFromAsset expects.
     */
    public static final String THIN = "fonts/Roboto-Thin.ttf";
    public static final String LIGHT = "fonts/Roboto-Light.ttf";
    public static final String REGULAR = "fonts/Roboto-Regular.ttf";
    public static final String MEDIUM = "fonts/Roboto-Medium.ttf";
    public static final String BOLD = "fonts/Roboto-Bold.ttf";
    public static final String BLACK = "fonts/Roboto-Black.ttf";

    public static final String THIN_ITALIC = "fonts/Roboto-ThinItalic.ttf";
    public static final String BLACK_ITALIC = "fonts/Roboto-BlackItalic.ttf";
    public static final String LIGHT_ITALIC = "fonts/Roboto-LightItalic.ttf";
    public static final String ITALIC = "fonts/Roboto-Italic.ttf";
    public static final String MEDIUM_ITALIC = "fonts/Roboto-MediumItalic.ttf";
    public static final String BOLD_ITALIC = "fonts/Roboto-BoldItalic.ttf";
    public static final String MAVEN_MEDIUM = "fonts/MavenPro-Medium.ttf";
    public static final String OPEN_SANS_LIGHT = "fonts/OpenSans-Light.ttf";

    public static Typeface loadFontByType(Context context, int fontType) {
        return SFont.get(context, fontType);
    }

    /**
     * Shared by all callers and guarded by synchronizing on itself, so two threads asking for the
     * same type create it only once.
     */
    private static final Hashtable<Integer, Typeface> cache = new Hashtable<>();

    public static Typeface get(Context c, int fontType) {
        synchronized (cache) {
            // containsKey decides whether to load, so each type is loaded at most once while it
            // stays in the cache.
            if (!cache.containsKey(fontType)) {
                try {
                    Typeface t = null;
                    // The numbers match the robotoFontType values the widgets read; for example, 9
                    // loads REGULAR, the SEditText default.
                    switch (fontType) {
                        case 0:
                            t = Typeface.createFromAsset(c.getAssets(), SFont.BLACK);
                            break;
                        case 1:
                            t = Typeface.createFromAsset(c.getAssets(), SFont.BLACK_ITALIC);
                            break;
                        case 2:
                            t = Typeface.createFromAsset(c.getAssets(), SFont.BOLD);
                            break;
                        case 3:
                            t = Typeface.createFromAsset(c.getAssets(), SFont.BOLD_ITALIC);
                            break;
                        case 4:
                            t = Typeface.createFromAsset(c.getAssets(), SFont.ITALIC);
                            break;
                        case 5:
                            t = Typeface.createFromAsset(c.getAssets(), SFont.LIGHT);
                            break;
                        case 6:
                            t = Typeface.createFromAsset(c.getAssets(), SFont.LIGHT_ITALIC);
                            break;
                        case 7:
                            t = Typeface.createFromAsset(c.getAssets(), SFont.MEDIUM);
                            break;
                        case 8:
                            t = Typeface.createFromAsset(c.getAssets(), SFont.MEDIUM_ITALIC);
                            break;
                        case 9:
                            t = Typeface.createFromAsset(c.getAssets(), SFont.REGULAR);
                            break;
                        case 10:
                            t = Typeface.createFromAsset(c.getAssets(), SFont.THIN);
                            break;
                        case 11:
                            t = Typeface.createFromAsset(c.getAssets(), SFont.THIN_ITALIC);
                            break;
                        case 12:
                            t = Typeface.createFromAsset(c.getAssets(), SFont.MAVEN_MEDIUM);
                            break;
                        case 13:
                            t = Typeface.createFromAsset(c.getAssets(), SFont.OPEN_SANS_LIGHT);
                            break;
                    }
                    // Hashtable rejects null values, so when no case matched, t is null and put
                    // throws; the catch turns this into a null result without caching, and such
                    // types are tried again on every call.
                    cache.put(fontType, t);
                } catch (Exception e) {
                    // Also reached when the asset cannot be read; nothing is cached, so the next
                    // call tries again.
                    return null;
                }
            }
            // Keeping the lock until here holds the check, load and read together.
            return cache.get(fontType);
        }
    }

}
