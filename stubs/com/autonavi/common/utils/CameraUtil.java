// Stand-in for the host app's camera and photo helper: photo and crop folders, avatar size, file names, pick/take intents, saving and scaled loading of bitmaps.
package com.autonavi.common.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CameraUtil {

    public static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory(), "autonavi/photo");

    /** Where cropped pictures are saved. */
    public static final File CROP_FILE_DIR = new File(Environment.getExternalStorageDirectory(), "autonavi/crop");

    /** Edge of a square avatar in pixels: 100dp on this screen. */
    public static int getIconSize(Context context) {
        return (int) (100 * context.getResources().getDisplayMetrics().density);
    }

    /** A new JPEG name from the current time. */
    public static String getPhotoFileName() {
        return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".jpg";
    }

    /** The file path of a file: or content: Uri (MediaStore's data column). */
    public static String getImagePath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** Saves the bitmap as a new JPEG in PHOTO_DIR; its path, or null when it cannot be written. */
    public static String saveMyBitmap(Bitmap bitmap) {
        PHOTO_DIR.mkdirs();
        File file = new File(PHOTO_DIR, getPhotoFileName());
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /** Decodes the file scaled down by powers of two until it fits width x height. */
    public static Bitmap getCompressBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Intent getPhotoPickIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        return intent;
    }

    public static Intent getTakePickIntent(File file) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        return intent;
    }
}
