/*
 * Maps each Style constant to an OTF file path under the app's assets and turns that path into a
 * Typeface on request.
 */
package com.talvalor.app.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Util class for custom fonts
 */

public class FontUtil {

    public static Typeface get(final Context context, final Style style) {

        // A new Typeface is read from assets on every call, with no caching, and a missing asset
        // file fails at runtime.
        return Typeface.createFromAsset(context.getAssets(), style.getFontName());
    }

    public  enum Style {
        BOLD ("fonts/Gotham-Bold.otf"),
        BOLD_ITALIC ("fonts/Gotham-BoldItalic.otf"),
        BOOK ("fonts/Gotham-Book.otf"),
        BOOK_ITALIC ("fonts/Gotham-BookItalic.otf"),
        LIGHT ("fonts/Gotham-Light.otf"),
        LIGHT_ITALIC ("fonts/Gotham-LightItalic.otf"),
        MEDIUM ("fonts/Gotham-Medium.otf"),
        MEDIUM_ITALIC ("fonts/Gotham-MediumItalic.otf");


        Style(String fontName) {
            mFontName = fontName;
        }

        private String mFontName;

        public String getFontName() {
            return mFontName;
        }
    }
}
