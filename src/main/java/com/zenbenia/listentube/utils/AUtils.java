/*
 * Stateless Android helpers for dp-to-pixel conversion, colour lookup, typed view lookup, a
 * centre-crop scale matrix, error logging and reading display size and density. The private
 * constructor keeps callers on the static methods.
 */
package com.zenbenia.listentube.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;

import java.util.Locale;

public class AUtils {

    private AUtils() {
    }

    /**
     * Converts density-independent pixels with the context's display metrics; for example, 10 dp
     * at density 2.0 gives 20.0 pixels.
     */
    public static float dp(@NonNull Context context, float val) {
        return applyDimen(context, val, TypedValue.COMPLEX_UNIT_DIP);
    }

    private static float applyDimen(@NonNull Context context, float value, int unit) {
        return TypedValue.applyDimension(unit, value, context.getResources().getDisplayMetrics());
    }

    @ColorInt
    public static int color(@NonNull Context c, @ColorRes int id) {
        return ContextCompat.getColor(c, id);
    }

    /**
     * The unchecked cast lets the caller assign the result to any view type; a wrong type fails
     * with ClassCastException at that assignment, and an id not found gives null.
     */
    @SuppressWarnings("unchecked")
    public static <T> T bind(View v, int viewId) {
        return (T) v.findViewById(viewId);
    }

    /**
     * Builds a centre-crop transform: it scales evenly by the larger axis ratio so the bitmap
     * covers the whole canvas, then shifts it so the overflow is split evenly. Example: a 100x50
     * bitmap on a 200x200 canvas gives ratios 2 and 4, picks 4, scales to 400x200 and translates
     * by (-100, 0).
     */
    public static Matrix getScaleMatrix(int bitmapWidth, int bitmapHeight, int canvasWidth, int canvasHeight) {
        final float scaleX = (float) canvasWidth / bitmapWidth;
        final float scaleY = (float) canvasHeight / bitmapHeight;
        final float maxScale = Math.max(scaleX, scaleY);
        final float landScaledWidth = maxScale * bitmapWidth;
        final float landScaledHeight = maxScale * bitmapHeight;
        float landTranslateX = (canvasWidth - landScaledWidth) / 2f;
        float landTranslateY = (canvasHeight - landScaledHeight) / 2f;

        Matrix transformation = new Matrix();
        transformation.setScale(maxScale, maxScale);
        // postTranslate applies after the scale, so the offsets are in canvas pixels, not bitmap
        // pixels.
        transformation.postTranslate(landTranslateX, landTranslateY);
        return transformation;
    }

    /**
     * Only the exception message is logged, not the stack trace; a throwable without a message
     * shows as null.
     */
    public static void printErrorMessage(String whereIs, Throwable e) {
        Logger.e(String.format(Locale.getDefault(),
                "Error from -> %s, message -> %s",
                whereIs, e.getMessage()));
    }

    public static Point getDisplaySize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    public static float getDensity(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return metrics.density;
    }

    /**
     * Logs width, height and density on one line through the two helpers above.
     */
    public void printScreenInfo(Activity activity) {
        Point screenSize = getDisplaySize(activity);
        float screenDensity = getDensity(activity);
        Logger.d(String.format(Locale.getDefault(), "%d %d %f ",
                screenSize.x, screenSize.y, screenDensity));
    }

}
