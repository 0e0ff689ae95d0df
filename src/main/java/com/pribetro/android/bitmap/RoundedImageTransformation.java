/*
 * Produces a copy of a Picasso-loaded bitmap with the same size and rounded corners. It paints the
 * source through a shader into a rounded rectangle on a new ARGB_8888 bitmap, then releases the
 * source.
 */
package com.pribetro.android.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import it.sephiroth.android.library.picasso.Transformation;

/**
 * Picasso transformation that rounds the corners of an image with the given radius in pixels.
 */
public class RoundedImageTransformation implements Transformation {

    private final float mCornerRadius;

    public RoundedImageTransformation(float cornerRadius) {
        mCornerRadius = cornerRadius;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // CLAMP on both axes repeats the edge pixels, but the rectangle matches the source size,
        // so only real pixels are painted.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(output).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()),
                mCornerRadius, mCornerRadius, paint);
        // Picasso requires a transformation that returns a new bitmap to recycle the source
        // itself. This happens after drawing because the shader reads from the source.
        source.recycle();
        return output;
    }

    @Override
    public String key() {
        // The radius is part of the cache key, so results made with different radii are cached
        // apart.
        return "rounded(" + mCornerRadius + ")";
    }
}
