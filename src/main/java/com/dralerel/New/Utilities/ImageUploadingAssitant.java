package com.dralerel.New.Utilities;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Helpers for the picked images: where the picked file is, a small preview of it, and the
 * compressed JPEG bytes that are uploaded.
 */
public class ImageUploadingAssitant {

    /** Upload size the compressed JPEG is kept under. */
    private static final int MAX_UPLOAD_BYTES = 300 * 1024;
    /** Longer side of the uploaded image, in pixels. */
    private static final int MAX_UPLOAD_SIDE = 1280;

    public ImageUploadingAssitant() {
    }

    /**
     * The file path of a picked image. A file uri gives its path; a content uri gives the media
     * store's file when it has one, otherwise the content is copied into the cache folder and that
     * copy's path is returned.
     */
    public String getPath(Context context, Uri uri) {
        if (uri == null)
            return null;
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme))
            return uri.getPath();

        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = null;
            try {
                String[] projection = {MediaStore.Images.Media.DATA};
                cursor = context.getContentResolver().query(uri, projection, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    if (index >= 0) {
                        String path = cursor.getString(index);
                        if (path != null && new File(path).canRead())
                            return path;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
            }
            return copyToCache(context, uri);
        }
        return uri.getPath();
    }

    private String copyToCache(Context context, Uri uri) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null)
                return null;
            File file = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Scales so the longer side equals maxSize and keeps the ratio.
     */
    public Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();

        float bitmapRatio = (float) width / (float) height;
        if (bitmapRatio > 1) {
            width = maxSize;
            height = (int) (width / bitmapRatio);
        } else {
            height = maxSize;
            width = (int) (height * bitmapRatio);
        }
        return Bitmap.createScaledBitmap(image, Math.max(width, 1), Math.max(height, 1), true);
    }

    /**
     * The image file as JPEG bytes under MAX_UPLOAD_BYTES: decoded at a reduced sample size, its
     * longer side brought down to MAX_UPLOAD_SIDE, then compressed with falling quality until it
     * fits. A file that cannot be decoded is sent as it is. Runs on Volley's network thread, so
     * it shows nothing.
     */
    public static byte[] CompressBitmapFileToSpeceficSize(File file, Context context) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);

            int sample = 1;
            int longer = Math.max(bounds.outWidth, bounds.outHeight);
            while (longer > 0 && longer / (sample * 2) >= MAX_UPLOAD_SIDE) {
                sample *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        } catch (OutOfMemoryError e) {
            bitmap = null;
        }

        if (bitmap == null)
            return readFile(file);

        if (Math.max(bitmap.getWidth(), bitmap.getHeight()) > MAX_UPLOAD_SIDE)
            bitmap = new ImageUploadingAssitant().getResizedBitmap(bitmap, MAX_UPLOAD_SIDE);

        int quality = 90;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        while (stream.size() > MAX_UPLOAD_BYTES && quality > 10) {
            quality -= 10;
            stream.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        }
        return stream.toByteArray();
    }

    private static byte[] readFile(File file) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return new byte[0];
        } finally {
            try {
                if (in != null) in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
