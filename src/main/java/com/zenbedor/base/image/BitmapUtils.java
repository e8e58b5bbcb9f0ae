package com.zenbedor.base.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.FileDescriptor;

/**
 * 位图工具类
 */
public class BitmapUtils {

    /**
     * 根据需要的大小，压缩图片
     *
     * @param res
     * @param resId     资源Id
     * @param reqWidth  需要显示的宽度
     * @param reqHeight 需要显示的高度
     * @return
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId,
            int reqWidth, int reqHeight) {

        // 节约内存
        final BitmapFactory.Options options = new BitmapFactory.Options();

        // The first decode only fills outWidth and outHeight without allocating pixels. The sample
        // size needs those bounds.
        options.inJustDecodeBounds = true;

        // 只对3.0以前处理
        if (!Utils.hasHoneycomb()) {
            // Before Honeycomb, ARGB_4444 halves per-pixel memory compared with ARGB_8888.
            options.inPreferredConfig = Bitmap.Config.ARGB_4444;
        }
        BitmapFactory.decodeResource(res, resId, options);

        // 计算要压缩的比例
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Must be reset before the second decode. Otherwise only bounds come back and no bitmap.
        options.inJustDecodeBounds = false;

        // 返回加载完全的图片
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * 根据文件路径和设置的宽高加载图片(3.0以前使用4444)
     *
     * @param filePathName 文件路径
     * @param reqWidth     宽
     * @param reqHeight    高
     * @return
     */
    public static Bitmap decodeSampledBitmapFromFile(String filePathName,
            int reqWidth, int reqHeight) {
        // 节约内存
        final BitmapFactory.Options options = new BitmapFactory.Options();

        // 只对3.0以前处理
        if (!Utils.hasHoneycomb()) {
            options.inPreferredConfig = Bitmap.Config.ARGB_4444;
        }

        return decodeSampledBitmapFromFile(filePathName, reqWidth, reqHeight,
                options);
    }

    /**
     * 根据文件路径和设置的宽高加载图片
     *
     * @param filePathName 文件路径
     * @param reqWidth     宽
     * @param reqHeight    高
     * @param options      加载设置
     * @return
     */
    public static Bitmap decodeSampledBitmapFromFile(String filePathName,
            int reqWidth, int reqHeight, BitmapFactory.Options options) {
        // Overwrites inJustDecodeBounds and inSampleSize on the caller's options object.
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(filePathName, options);

        // 计算要压缩的比例
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        options.inJustDecodeBounds = false;

        // 返回加载完全的图片
        return BitmapFactory.decodeFile(filePathName, options);
    }

    /**
     * 根据需要的大小，压缩图片
     *
     * @param fileDescriptor 文件描述符
     * @param reqWidth       需要显示的宽度
     * @param reqHeight      需要显示的高度
     * @return
     */
    public static Bitmap decodeSampledBitmapFromDescriptor(
            FileDescriptor fileDescriptor, int reqWidth, int reqHeight) {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // 只对3.0以前处理
        if (!Utils.hasHoneycomb()) {
            options.inPreferredConfig = Bitmap.Config.ARGB_4444;
        }
        BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);

        // 计算要压缩的比例
        options.inSampleSize = calculateInSampleSize(options, reqWidth,
                reqHeight);

        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
    }

    /**
     * 计算图片压缩的比例
     *
     * @param options
     * @param reqWidth
     * @param reqHeight
     * @return
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
    int reqHeight) {

        // 原图片大小
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Worked example: a 4000x3000 image requested at 800x600 doubles to 4 in the first loop.
        // Then 750,000 pixels stay under the cap of 960,000, so it stays 4.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Decode style inSampleSize a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }

            // This offers some additional logic in case the image has a strange
            // aspect ratio. For example, a panorama may have a much larger
            // width than height. In these cases the total pixels might still
            // end up being too large to fit into memory, so we should be more
            // aggressive with sample down the image(=larger inSampleSize).

            long totalPixels = width * height / (inSampleSize * inSampleSize);

            // Anything more than 2x the requested pixels we'll sample down
            // further.
            final long totalReqPixelsCap = reqWidth * reqHeight * 2;

            // Total pixels are divided by the square of inSampleSize, so each doubling quarters
            // the pixel count.
            while (totalPixels > totalReqPixelsCap) {
                inSampleSize *= 2;
                totalPixels /= 4;
            }
        }
        // Always a power of 2 and at least 1. It stays 1 when the image already fits the request.
        return inSampleSize;
    }

    /**
     * 获取位图的占用内存
     *
     * @param value
     * @return
     */
    public static int getBitmapSize(BitmapDrawable value) {
        Bitmap bitmap = value.getBitmap();

        // From KitKat, allocation size can exceed byte count when a bitmap reuses a larger buffer.
        // The cache needs the real footprint.
        if (Utils.hasKitKat()) {
            // Android 4.4之后
            return bitmap.getAllocationByteCount();
        } else if (Utils.hasHoneycombMR1()) {
            // Android3.1之后
            return bitmap.getByteCount();
        } else {
            //需要手动计算
            return bitmap.getRowBytes() * bitmap.getHeight();
        }
    }
}
