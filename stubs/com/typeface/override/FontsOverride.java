// A stand-in for the FontsOverride helper (not served here): one shared instance holding the typeface of
// each FontType slot; loadTypeface reads a font file from the app's assets.
package com.typeface.override;

import android.content.Context;
import android.graphics.Typeface;

import java.util.EnumMap;
import java.util.Map;

public class FontsOverride {

    public enum FontType { Normal, Bold, Custom1, Custom2, Custom3, Custom4, Custom5, Custom6, Custom7, Custom8 }

    private static FontsOverride instance;

    public Map<FontType, Typeface> typefaces = new EnumMap<FontType, Typeface>(FontType.class);

    public static synchronized FontsOverride getInstance() {
        if (instance == null) {
            instance = new FontsOverride();
        }
        return instance;
    }

    public static Typeface loadTypeface(Context context, String assetPath) {
        return Typeface.createFromAsset(context.getAssets(), assetPath);
    }

    /** The typeface put for this type, or null when none was put. */
    public Typeface getTypeface(FontType type) {
        return typefaces.get(type);
    }
}
