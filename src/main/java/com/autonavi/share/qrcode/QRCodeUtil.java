package com.autonavi.share.qrcode;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 二维码图片的临时文件
 */
public class QRCodeUtil {
	/**
	 * Path of the QR image file shared to Weibo; null while there is no external storage.
	 */
	public static String mQRTempFileName = null;

	/**
	 * Picks the temp file on external storage, making its folder when missing.
	 */
	public static void checkFileData() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File dir = new File(Environment.getExternalStorageDirectory(), "autonavi/qrcode");
			if (dir.isDirectory() || dir.mkdirs()) {
				mQRTempFileName = new File(dir, "qrcode_share.png").getAbsolutePath();
			}
		}
	}

	/**
	 * Writes the bitmap to path as PNG.
	 */
	public static void saveQRBitmap(Bitmap bitmap, String path) throws IOException {
		FileOutputStream out = new FileOutputStream(path);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}
}
