/*
 * Saves and reads JPEG images in the app's private files directory, which comes from the
 * application instance. saveBitmap and getLocalBitmap append ".JPEG" to the name they receive, but
 * isFileExist takes the full file name. Callers therefore check name + ".JPEG" before loading.
 */
package com.mm.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.mm.meimei.MeiMeiApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 本地图片文件（保存在app的files目录）
 */
public class FileUtils {

	private static File getDir() {
		return MeiMeiApplication.getInstance().getFilesDir();
	}

	/**
	 * 保存图片为 name.JPEG
	 */
	public static void saveBitmap(Bitmap bitmap, String name) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(getDir(), name + ".JPEG"));
			// Quality 100 is the highest JPEG setting; an IOException is printed and the method
			// still returns normally.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 文件是否存在（文件名含后缀）
	 */
	public static boolean isFileExist(String fileName) {
		return new File(getDir(), fileName).exists();
	}

	/**
	 * 读取 name.JPEG，不存在或无法解码时返回null
	 */
	public static Bitmap getLocalBitmap(String name) {
		return BitmapFactory.decodeFile(new File(getDir(), name + ".JPEG").getAbsolutePath());
	}
}
