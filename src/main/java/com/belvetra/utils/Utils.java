/*
 * Two bitmap helpers meant to be chained, as ShortcutView does: a drawable is drawn into a bitmap,
 * and that bitmap is then scaled to the apps icon size.
 */
package com.belvetra.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.belvetra.screenbutton.R;

public class Utils {

    /** Draws the drawable at its intrinsic size (at least 1 pixel) into a new bitmap. */
    public static Bitmap convertDrawable2BitmapByCanvas(Drawable drawable) {
        // Drawables without an intrinsic size, such as plain colors, report -1; the floor of 1
        // keeps createBitmap from failing on a size that is not positive and yields a 1 by 1
        // bitmap.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /** Scales the bitmap to the square apps icon size. */
    public static Bitmap createScaleBitmap(Bitmap bitmap, Context context) {
        // getDimension gives pixels as a float; the cast drops any fraction.
        int size = (int) context.getResources().getDimension(R.dimen.apps_icon_size);
        return Bitmap.createScaledBitmap(bitmap, size, size, true);
    }
}
