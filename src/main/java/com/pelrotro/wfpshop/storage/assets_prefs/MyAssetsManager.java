/*
 * Loads the two bundled font files from the assets fonts/ folder and caches each Typeface in a
 * static field, so every instance in the process shares one loaded copy per font.
 */
package com.pelrotro.wfpshop.storage.assets_prefs;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

public class MyAssetsManager {

    private static final String TAG = "MyAssetsManager";
    private Context appContext = null;

    public static String MontserratUltraLight = "MontserratUltraLight.ttf";
    private static Typeface MontserratUltraLightFont;

    public static String DroidSans = "DroidSans.ttf";
    private static Typeface DroidSansFont;


    public MyAssetsManager(Context context) {
        Log.v(TAG, "Initialization of assets manager class");

        appContext = context;
    }

    public Typeface getFont(String fontName) {

        Typeface toReturn = null;
        Log.v(TAG, "Next, get the requested font type: "+fontName);

        // The name must equal one of the two public constants. The first call for a name creates
        // the Typeface from assets and later calls return the cached one. Any other name returns
        // null, and a null fontName throws NullPointerException.
        if (fontName.equals(MontserratUltraLight)){

            if(MontserratUltraLightFont == null) {

                MontserratUltraLightFont = Typeface.createFromAsset(appContext.getAssets(),
                        "fonts/" + MontserratUltraLight);
            }
            toReturn = MontserratUltraLightFont;

        } else if (fontName.equals(DroidSans)) {

            if(DroidSansFont == null) {

                DroidSansFont = Typeface.createFromAsset(appContext.getAssets(),
                        "fonts/" + DroidSans);
            }
            toReturn = DroidSansFont;
        }

        return toReturn;
    }
}
