// Stand-in for the host app's camera: the system camera takes the picture into the set folder; path and orientation come from the file.
// Its result, handed on by the host activity, stands for the capture button: onCapture on a picture, then onCaptureEnd.
package com.autonavi.gdtaojin.camera;

import android.app.Activity;
import android.content.Intent;
import android.media.ExifInterface;
import android.net.Uri;

import com.autonavi.common.CC;
import com.autonavi.common.utils.CameraUtil;

import java.io.File;
import java.io.IOException;

public class CameraInterface {
    private static String folder;
    private static onCaptureButtonClickListener listener;
    private static int cameraRequest = -1;

    public static void setCameraFloder(String cameraFolder) {
        folder = cameraFolder;
    }

    public static void setOnCaptureButtonClickListener(onCaptureButtonClickListener captureListener) {
        listener = captureListener;
    }

    public static void showCameraActivityForResult(Activity activity, int requestCode) {
        File dir = folder != null ? new File(folder) : CameraUtil.PHOTO_DIR;
        dir.mkdirs();
        Intent intent = CameraUtil.getTakePickIntent(new File(dir, CameraUtil.getPhotoFileName()));
        cameraRequest = requestCode;
        activity.startActivityForResult(intent, requestCode);
    }

    /** The host activity hands on each result; the camera's own ends the capture. */
    public static void onActivityResult(int requestCode, int resultCode) {
        if (requestCode != cameraRequest || listener == null) {
            return;
        }
        cameraRequest = -1;
        if (resultCode == Activity.RESULT_OK) {
            listener.onCapture();
        }
        listener.onCaptureEnd();
    }

    public static String getPicturePathByURI(Uri uri) {
        return uri == null ? null : CameraUtil.getImagePath(CC.getApplication(), uri);
    }

    /** Degrees the picture was turned when taken (its EXIF orientation); 0 when unknown. */
    public static int getShootedOrientation(Intent data) {
        String path = getPicturePathByURI(data.getData());
        if (path == null) {
            return 0;
        }
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    public interface onCaptureButtonClickListener {
        void onCaptureEnd();

        void onCapture();
    }
}
