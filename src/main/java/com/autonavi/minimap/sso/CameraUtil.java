/*
 * Static helpers for the photo flow. They build intents to pick an image or to take one into a
 * given file, downsample a file when decoding it, and save a bitmap as JPEG under PHOTO_DIR with a
 * time-based name.
 */
package com.autonavi.minimap.sso;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 拍照、选图与上传前的图片压缩
 */
public class CameraUtil {
	/** 拍照的存放目录 */
	public static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");

	/** 用当前时间命名的照片文件名 */
	public static String getPhotoFileName() {
		// The quoted 'IMG' is literal text. The millisecond field gives different names to photos
		// taken within the same second.
		return new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss_SSS").format(new Date()) + ".jpg";
	}

	/** 从相册选图 */
	public static Intent getPhotoPickIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		return intent;
	}

	/** 拍照, 照片写入f */
	public static Intent getTakePickIntent(File f) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}

	/** 读入图片, 按2的倍数缩小到不超过maxW x maxH; 读不出时返回null */
	public static Bitmap getCompressBitmap(String path, int maxW, int maxH) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only outWidth and outHeight are filled in, so the full
		// image is not decoded just to measure it.
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// For example, fitting 3000x2000 into 800x600: sample 2 gives 1500x1000, which is still
		// too wide, so sample 4 gives 750x500 and the loop stops.
		while (opts.outWidth / sample > maxW || opts.outHeight / sample > maxH) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	/** 把图片存为jpg, 返回文件路径; 失败时返回"" */
	public static String saveMyBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return "";
		}
		try {
			PHOTO_DIR.mkdirs();
			File f = new File(PHOTO_DIR, getPhotoFileName());
			FileOutputStream out = new FileOutputStream(f);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
			return f.getAbsolutePath();
		} catch (Exception e) {
			return "";
		}
	}
}
