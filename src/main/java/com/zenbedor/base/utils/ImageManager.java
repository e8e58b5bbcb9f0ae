/*
 * Wraps BitmapFactory and the sampled decoding of BitmapUtils, adding cropping steps. The
 * file-based reads chain: they decode first, then crop the result. Any step that gets no bitmap
 * passes null on.
 */
package com.zenbedor.base.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.zenbedor.base.image.BitmapUtils;

/**
 * 位图解码工具类, 失败时返回null
 */
public final class ImageManager {

    private ImageManager() {
    }

    /**
     * Decodes the file; with circle the result is the largest centred circle of it, transparent
     * outside.
     */
    public static Bitmap getBitmap(String path, boolean circle) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null || !circle) {
            return bitmap;
        }
        // The shorter side sets the circle's diameter.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // Shifts the shader so the square's centre lines up with the bitmap's. Example: a 300x200
        // image gives size 200 and a shift of -50 on x, dropping 50 pixels each side.
        matrix.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        new Canvas(out).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return out;
    }

    public static Bitmap getBitmapFromResources(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    /**
     * Decoded at a reduced size that still covers width x height.
     */
    public static Bitmap readBitmapAutoSize(String path, int width, int height) {
        return BitmapUtils.decodeSampledBitmapFromFile(path, width, height);
    }

    /**
     * Like readBitmapAutoSize, then cut to its top part as below.
     */
    public static Bitmap readBitmapTopRect(String path, int width, int height) {
        Bitmap bitmap = readBitmapAutoSize(path, width, height);
        return bitmap == null ? null : readBitmapTopRect(bitmap, width, height);
    }

    /**
     * The top part of the bitmap, over its full width, with the width:height ratio; the bitmap
     * itself when it is not taller than that.
     */
    public static Bitmap readBitmapTopRect(Bitmap bitmap, int width, int height) {
        // Long arithmetic keeps the product from overflowing int. Example: a 1000x3000 bitmap cut
        // to 4:3 keeps 750 rows.
        int cropHeight = (int) ((long) bitmap.getWidth() * height / width);
        if (cropHeight >= bitmap.getHeight()) {
            return bitmap;
        }
        // A new bitmap of the top rows; the input bitmap is left as it is.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), cropHeight);
    }

    /**
     * Only the image's size and type, read without decoding the pixels; null when the file is not
     * an image.
     */
    public static BitmapFactory.Options getImageOption(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds, decodeFile fills only the out fields and returns no bitmap.
        // outWidth stays non-positive when the file is not an image.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth > 0 ? options : null;
    }
}
