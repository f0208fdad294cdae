/*
 * Sets a font loaded from the app's assets on a TextView when the default locale is English, or
 * Chinese with country CN. Loaded Typeface objects are kept in a static map of weak references
 * keyed by asset path. getTypeface holds the map's lock while it reuses, loads or reloads a font,
 * so callers share one instance while something else still refers to it. When a reference's
 * Typeface has been collected, the entry is dropped and the method calls itself to load the file
 * again.
 */
package com.lenovo.livestorage.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.TextView;

import com.lenovo.livestorage.Log.LogUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class TypefaceUtils {

    private static final String TAG = "TypefaceUtils";
    private static final String LAUGUAGE_EN = "en";
    private static final String LAUGUAGE_ZH = "zh";
    private static final String COUNTRY_CN = "CN";
    private static final String COUNTRY_TW = "TW";

    private static final int PPI_BIG = 330;

    private static final String PATH_FONT_LENOVO_TNR = "fonts/timesNewRoman.ttf";
    private static final String PATH_FONT_LENOVO_LTQH = "fonts/FZLTXHK.TTF";
    private static final String PATH_FONT_LENOVO_LTH = "fonts/FZLTHJW.TTF";


    /**
     * Guarded by synchronizing on the map itself; the weak references let unused fonts be
     * collected, after which they are reloaded on demand.
     */
    private static final Map<String, WeakReference<Typeface>> cache =
            new HashMap<String, WeakReference<Typeface>>(2);

    public static void initLenovoTypeface(TextView ctv) {
        if (ctv == null) {
            return;
        }
        // For other locales the view keeps its current typeface.
        if(!isLauguageZHcnOrEn()){
            return;
        }

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) ctv.getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        // The same asset path is used for every view.
        String hontPath = PATH_FONT_LENOVO_LTQH;

        Typeface typeFace = getTypeface(ctv.getContext(), hontPath);
        if (typeFace != null) {
            ctv.setTypeface(typeFace);
        }

    }

    /**
     * 从asset加载assetPath对应的字体文件
     *
     * @param context
     * @param assetPath
     * @return
     */
    public static Typeface getTypeface(Context context, String assetPath) {

        // The recursive calls below take this same lock again, which Java's reentrant monitors
        // allow.
        synchronized (cache) {
            if (!cache.containsKey(assetPath)) {
                LogUtil.d(TAG, "create Tyepface : " + assetPath + " cache : " + cache.size());
                Typeface t;
                try {
                    t = Typeface.createFromAsset(context.getAssets(), assetPath);
                    WeakReference<Typeface> ref = new WeakReference<Typeface>(t);
                    cache.put(assetPath, ref);
                } catch (Exception e) {
                    LogUtil.e(TAG, "Cound not get typeface '" + assetPath + " ' because "
                            + e.getMessage());
                    return null;
                }
                return t;

            } else {
                WeakReference<Typeface> ref = cache.get(assetPath);
                if (ref != null) {
                    Typeface typeface = ref.get();
                    // The entry is removed first, so the recursive call takes the loading branch
                    // and recurses at most once.
                    if (typeface == null) {
                        //ref过期
                        cache.remove(assetPath);
                        return getTypeface(context, assetPath);
                    }
                    return typeface;
                } else {
                    //ref为空
                    cache.remove(assetPath);
                    return getTypeface(context, assetPath);
                }
            }
        }
    }

    /**
     * if lauguage is zh_CN or en
     *
     * @return
     */
    private static boolean isLauguageZHcnOrEn() {
        String lauguage = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        LogUtil.d(TAG, "lauguage = " + lauguage + " country=" + country);
        boolean isZH = false;
        // zh_CN and any en locale pass, so zh_TW gives false while en_US and en_GB give true.
        if (LAUGUAGE_ZH.equalsIgnoreCase(lauguage) && COUNTRY_CN.equalsIgnoreCase(country)) {
            isZH = true;
        }
        boolean isEn = false;
        if (LAUGUAGE_EN.equalsIgnoreCase(lauguage)) {
            isEn = true;
        }
        if (isZH || isEn) {
            return true;
        }
        return false;
    }

    /**
     * True only for language zh with country CN; English returns false here.
     */
    public static boolean isLauguageZH(){

        String lauguage = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        LogUtil.d(TAG, "lauguage = " + lauguage + " country=" + country);
        if (LAUGUAGE_ZH.equalsIgnoreCase(lauguage) && COUNTRY_CN.equalsIgnoreCase(country)) {
            return true;
        }
        return false;
    }

}
