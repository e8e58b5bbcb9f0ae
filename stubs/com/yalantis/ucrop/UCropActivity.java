// Small replacement for UCropActivity of UCrop (com.yalantis.ucrop, not served), written from the app's callers.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crops at once, without asking: the largest centered part of the source with the asked aspect ratio (the whole
 * image when none was asked), scaled down to fit the asked maximum size, written as JPEG to the destination.
 * Answers RESULT_OK with the output Uri, or RESULT_CANCELED when the source cannot be read or the output written.
 */
public class UCropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri output = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try {
            crop(intent, output);
            // Only the output Uri comes back, while the library's result also carries the crop's
            // aspect ratio and image size.
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        } catch (IOException e) {
            // The library answers UCrop.RESULT_ERROR (96) with the error in the intent; this stub
            // answers RESULT_CANCELED with no data.
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private void crop(Intent intent, Uri output) throws IOException {
        Uri input = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Bitmap source;
        try (InputStream in = isFile(input) ? new FileInputStream(input.getPath())
                : getContentResolver().openInputStream(input)) {
            source = BitmapFactory.decodeStream(in);
        }
        if (source == null) {
            throw new IOException("not an image");
        }
        int width = source.getWidth();
        int height = source.getHeight();
        float ratioX = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0);
        float ratioY = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0);
        float ratio = ratioX > 0 && ratioY > 0 ? ratioX / ratioY : (float) width / height;
        int cropWidth = Math.min(width, Math.round(height * ratio));
        int cropHeight = Math.min(height, Math.round(width / ratio));

        int maxX = intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0);
        int maxY = intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0);
        float scale = 1;
        if (maxX > 0 && maxY > 0) {
            scale = Math.min(1, Math.min((float) maxX / cropWidth, (float) maxY / cropHeight));
        }
        Bitmap result = Bitmap.createBitmap(Math.max(1, Math.round(cropWidth * scale)),
                Math.max(1, Math.round(cropHeight * scale)), Bitmap.Config.ARGB_8888);
        int left = (width - cropWidth) / 2;
        int top = (height - cropHeight) / 2;
        new Canvas(result).drawBitmap(source, new Rect(left, top, left + cropWidth, top + cropHeight),
                new Rect(0, 0, result.getWidth(), result.getHeight()), new Paint(Paint.FILTER_BITMAP_FLAG));

        if (isFile(output)) {
            new File(output.getPath()).getParentFile().mkdirs();
        }
        try (OutputStream out = isFile(output) ? new FileOutputStream(output.getPath())
                : getContentResolver().openOutputStream(output)) {
            result.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** A file Uri, or a bare path (the app parses plain paths into Uris). */
    private static boolean isFile(Uri uri) {
        return uri.getScheme() == null || "file".equals(uri.getScheme());
    }
}
