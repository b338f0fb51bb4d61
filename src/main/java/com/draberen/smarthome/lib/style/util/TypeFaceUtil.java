/*
 * Loads one typeface per entry of the TypeFaces string array from the fonts asset folder into a
 * static array. initTypeFaces must run before any TypefaceTextView is built, since those views
 * search mTypeFaces by name.
 */
package com.draberen.smarthome.lib.style.util;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;

import com.draberen.smarthome.lib.style.R;

public class TypeFaceUtil {

    public static TypeFaceBean[] mTypeFaces;

    public static void initTypeFaces(Context context) {
        String[] typeFaces = context.getResources().getStringArray(R.array.TypeFaces);
        // Replaces any earlier array, so calling this again reloads every font.
        mTypeFaces = new TypeFaceBean[typeFaces.length];
        for (int i = 0; i < typeFaces.length; i++) {
            mTypeFaces[i] = new TypeFaceBean(context, typeFaces[i]);
        }
    }


    /**
     * The file name is resolved under the fonts folder, e.g. "x.ttf" becomes assets path
     * "fonts/x.ttf"; the application context's assets are used.
     */
    public static Typeface getTypeFace(Context context, String regularFontFile) {
        Typeface typeface = Typeface.createFromAsset(((Application) context.getApplicationContext())
                .getAssets(), "fonts/" + regularFontFile);
        return typeface;
    }


    public static class TypeFaceBean {
        public String typeFaceString;
        public Typeface mTypeface;

        /**
         * The typeface is created eagerly here, so a missing asset fails during initTypeFaces.
         */
        public TypeFaceBean(Context context, String typeFaceString) {
            this.typeFaceString = typeFaceString;
            mTypeface = TypeFaceUtil.getTypeFace(context.getApplicationContext(), typeFaceString);
        }
    }
}
