/*
 * Draws volume-bar bitmaps on top of a background image. The background is loaded once from the
 * bar_bk.png asset in the static initializer through TheApplication.app, so that field must be set
 * before this class is first touched. getVolBitmap copies the background and draws a blue line
 * with end dots, whose length grows with the index, plus the index number as text.
 */
package com.belvetra.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.belvetra.screenbutton.TheApplication;

import java.io.IOException;
import java.io.InputStream;

public class VolBitmap {
    private static final int bar_size = 35;
	private static TheApplication app = null;
    private static Bitmap background = null;

	static {
		app = TheApplication.app;
        app.getResources();
        background = getBitmapFromPath(app, "bar_bk.png");
	}
    /**
     * Returns null if the asset cannot be opened or decoded. getVolBitmap reads the background's
     * width without a null check, so the asset must decode.
     */
    public static Bitmap getBitmapFromPath(Context context, String path) {
        InputStream is = null;
        try {
            is = context.getAssets().open(path);

        } catch (IOException e1) {

            e1.printStackTrace();
        }
        Bitmap btp = null;
        if (is != null) {
            try {
                btp = BitmapFactory.decodeStream(is);

            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return btp;
    }
    public static Bitmap getVolBitmap(int index) {
        int width = background.getWidth();
        int height = background.getHeight();
        System.out.println(width + "--------------" + height);
        float left = 20;
        float right = 162;
        Bitmap volBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(volBitmap);
        canvas.drawBitmap(background, 0, 0, null);
        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);



        // Index 0 draws only the background and the text "0".
        if (index != 0) {
            Paint p = new Paint();
            p.setAntiAlias(true);
            p.setColor(Color.parseColor("#0088ee"));
            // The line starts at x=20 and ends at 162*(index-1)/35 + 20. Index 1 gives x=20, a
            // zero-length line, and index 36 gives x=182. Both ends sit at y=20.
            float[] pts = {
                    left,
                    20,
                    (((right) * (index - 1)) / (bar_size)) + left, 20
            };
            p.setStrokeWidth(8);
            canvas.drawLines(pts, p);

            mPaint.setColor(Color.parseColor("#0088ee"));
            canvas.drawCircle(left, 20, 4, mPaint);
            canvas.drawCircle((((right) * (index - 1)) / (bar_size)) + left,
                    20, 4, mPaint);



        }
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(Color.BLACK);
        mPaint.setTextSize(20);
        // The number is centred at x=210, to the right of the 182 end of the full bar.
        canvas.drawText("" + index, 210, 26, mPaint);
        return volBitmap;
    }
}
