/*
 * Lazily loads three typefaces from font files in the app assets and caches each in a static
 * field, so every later call returns the same Typeface object; the Context is only used for its
 * assets on the first call for each font.
 */
package com.tallano.clinic.view;

import android.content.Context;
import android.graphics.Typeface;

public class Fonts {

    /**
     * Each stays null until its matching getter first loads it.
     */
    public static Typeface FONT_REGULAR = null;
    public static Typeface FONT_BOLD = null;
    public static Typeface FONT_DYNAMIC = null;

    public static Typeface getFontRegular(Context context) {
        if (FONT_REGULAR == null) {
            FONT_REGULAR = Typeface.createFromAsset(context.getAssets(), "fonts/Comfortaa/Comfortaa-Light.ttf");
        }

        return FONT_REGULAR;
    }

    public static Typeface getFontBold(Context context) {
        if (FONT_BOLD == null) {
            FONT_BOLD = Typeface.createFromAsset(context.getAssets(), "fonts/Comfortaa/Comfortaa-Bold.ttf");
        }

        return FONT_BOLD;
    }
    
    public static Typeface getFontDynamic(Context context) {
        if (FONT_DYNAMIC == null) {
        	FONT_DYNAMIC = Typeface.createFromAsset(context.getAssets(), "fonts/Stark/Stark.ttf");
        }

        return FONT_DYNAMIC;
    }
}
