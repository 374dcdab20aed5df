/*
 * Drives a two-step avatar pick for an activity. LocalPic or shotPic opens the gallery or the
 * camera, and the result passed to onActivityResult starts the crop screen. The crop result
 * returns through the same method as a Bitmap. The host must forward its results with request
 * codes 1, 2 and 3.
 */
package com.mm.tools;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * 头像选择：相册/拍照，然后裁剪
 * 请求码：1相册，2拍照，3裁剪
 */
public class ShootPictureUtil {

	private Activity activity;
	/** 拍照保存的文件 */
	private File photoFile;

	public ShootPictureUtil(Activity activity) {
		this.activity = activity;
		// The camera writes to this one fixed file in the app's external pictures folder, and
		// every shot reuses it.
		this.photoFile = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "shoot_photo.jpg");
	}

	/**
	 * 从相册选择
	 */
	public void LocalPic() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		activity.startActivityForResult(intent, 1);
	}

	/**
	 * 拍照
	 */
	public void shotPic() {
		// Deleting first means the later exists() check is true only if the camera wrote a new
		// photo.
		photoFile.delete();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
		activity.startActivityForResult(intent, 2);
	}

	/**
	 * 处理返回结果：1、2开始裁剪并返回null；3返回裁剪后的图片
	 */
	public Bitmap onActivityResult(int requestCode, Intent data, int aspectX,
			int aspectY, int outputX, int outputY) {
		Uri uri = null;
		if (requestCode == 1 && data != null) {
			uri = data.getData();
		} else if (requestCode == 2 && photoFile.exists()) {
			uri = Uri.fromFile(photoFile);
		} else if (requestCode == 3 && data != null) {
			return (Bitmap) data.getParcelableExtra("data");
		}
		if (uri != null) {
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", aspectX);
			intent.putExtra("aspectY", aspectY);
			intent.putExtra("outputX", outputX);
			intent.putExtra("outputY", outputY);
			intent.putExtra("return-data", true);
			activity.startActivityForResult(intent, 3);
		}
		return null;
	}
}
