package cn.welrimex.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.cocos2dx.cpp.AppActivity;

/**
 * File helpers for CameraManager: where the pictures are kept, scaling them down and saving them.
 */
public class CameraUtil {

	/**
	 * The pictures' folder on external storage, created when missing; no trailing slash.
	 */
	public static String getStorageDir() {
		File dir = new File(Environment.getExternalStorageDirectory(), AppActivity.mainActivity.getPackageName());
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	/**
	 * The image at path scaled down, keeping its aspect, to fit width x height; never scaled up.
	 * Null when the file is missing or not an image.
	 */
	public static Bitmap compressPicture(String path, int width, int height) {
		Bitmap bm = BitmapFactory.decodeFile(path);
		if (bm == null) {
			return null;
		}
		float scale = Math.min((float) width / bm.getWidth(), (float) height / bm.getHeight());
		if (scale >= 1) {
			return bm;
		}
		return Bitmap.createScaledBitmap(bm, Math.round(bm.getWidth() * scale), Math.round(bm.getHeight() * scale), true);
	}

	public static void saveBitmap(String path, Bitmap bm) {
		try {
			FileOutputStream out = new FileOutputStream(path);
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			Log.e(CameraManager.TAG, "...saveBitmap..." + e.getMessage());
		}
	}
}
