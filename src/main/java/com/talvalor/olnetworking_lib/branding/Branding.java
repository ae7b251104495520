/*
 * Holds the app-wide brand (main color, accent color and an optional logo) and keeps it in a
 * static cache. The brand is stored between runs as its JSON text in the private file
 * currentBranding. getCurrentBranding reads that file on first use, and fromJSONObject replaces
 * the cached brand each time it parses successfully. saveBranding only writes the file and leaves
 * the cache as it is. resetBranding deletes the file and clears the cache, so the next
 * getCurrentBranding reads the file again and falls back to defaults if it is gone.
 */
package com.talvalor.olnetworking_lib.branding;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class Branding {

    /**
     * Shared cache; null means the brand has not been loaded yet or was reset.
     */
    private static Branding currentBranding;

    private String mCustomColor;

    private String mCustomAccentColor;

    private String mLogo;

    /**
     * Sets default colors only; the logo stays null. The result is not stored in the cache.
     */
    public static Branding defaultBranding() {
        Branding b = new Branding();
        b.mCustomColor = "#2AABDC";
        b.mCustomAccentColor = "#000000";
        return b;
    }

    public static Branding getCurrentBranding(Context context) {
        if (currentBranding == null) {
            currentBranding = readBranding(context);
        }
        return currentBranding;
    }

    //region - Operations with Branding

    public static Branding fromJSONObject(JSONObject jsonObject, Context context) {
        try {
            // Starting from the defaults means any missing key keeps its default color.
            Branding b = Branding.defaultBranding();
            if (jsonObject.has("custom_color") && jsonObject.getString("custom_color") != null) {
                b.mCustomColor = jsonObject.getString("custom_color");
            }
            if (jsonObject.has("custom_accent_color") && jsonObject.getString("custom_accent_color") != null) {
                b.mCustomAccentColor = jsonObject.getString("custom_accent_color");
            }
            // org.json returns a JSON null as the text "null", so a null logo leaves mLogo unset.
            if (jsonObject.has("logo") && !jsonObject.getString("logo").equalsIgnoreCase("null")) {
                b.mLogo = jsonObject.getString("logo");
            }
            // Every successful parse becomes the current brand, including the one readBranding
            // does on first load.
            currentBranding = b;
            return currentBranding;
        } catch (JSONException e) {
            // On a parse error, defaults are returned and the cached brand is left unchanged.
            return Branding.defaultBranding();
        }
    }

    public static void resetBranding(Context context) {
        try {
            // deleteFile resolves the name inside getFilesDir(), the same file that saveBranding
            // and readBranding use.
            context.deleteFile("currentBranding");
            currentBranding = null;
        } catch (Exception e) { }
    }

    //region - Internal storage

    public static void saveBranding(Context context, JSONObject jsonObject) {
        String path = context.getFilesDir().getPath() + "/currentBranding";
        try (FileOutputStream fos = new FileOutputStream(path);
             ObjectOutputStream objectOutputStream = new ObjectOutputStream(fos)) {
            // writeUTF stores length-prefixed modified UTF-8. Text longer than 65535 encoded bytes
            // throws UTFDataFormatException, which the catch prints.
            objectOutputStream.writeUTF(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing file or bad contents gives defaults, and getCurrentBranding then caches them.
     */
    private static Branding readBranding(Context context) {
        String path = context.getFilesDir().getPath() + "/currentBranding";
        try (FileInputStream fileInputStream = new FileInputStream(path);
             ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream)) {
            String json = objectInputStream.readUTF();
            return fromJSONObject(new JSONObject(json), context);
        } catch (Exception e) {
            return Branding.defaultBranding();
        }

    }

    //endregion

    //endregion

    /**
     * Retrieves custom color of current brand
     *
     * @return int - color int
     */
    public int getCustomColor() {
        // parseColor accepts #RRGGBB, #AARRGGBB or a color name, and throws
        // IllegalArgumentException otherwise. For example, #2AABDC becomes 0xFF2AABDC, with full
        // alpha.
        return Color.parseColor(mCustomColor);
    }

    public String getLogo() {
        return mLogo;
    }

    /**
     * Returns custom color of current brand as a drawable
     *
     * @return ColorDrawable - drawable filled with the custom color
     */
    public ColorDrawable getCustomColorDrawable() {
        return new ColorDrawable(getCustomColor());
    }
}
