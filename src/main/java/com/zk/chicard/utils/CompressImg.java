/*
 * Shrinks images in two stages. getimage decodes a subsampled Bitmap whose long side is at most
 * about 800 pixels. compressImg re-encodes that Bitmap as JPEG at falling quality until it fits
 * about 100 KB, then writes it under Constant.TEMP_PHOTO_PATH. compressImg returns the input path
 * whenever decoding or writing fails, so callers always get a path back.
 */
package com.zk.chicard.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zk.chicard.constant.Constant;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片压缩：按尺寸缩小显示用的Bitmap，按质量压缩上传用的JPEG文件
 */
public class CompressImg {
	// 长边最大像素
	private static final int MAX_SIDE = 800;
	// 压缩后文件大小上限（字节）
	private static final int MAX_SIZE = 100 * 1024;
	// 最低压缩质量
	private static final int MIN_QUALITY = 30;

	/**
	 * 按比例缩小读取图片，长边不超过约800像素；无法解码时返回null
	 */
	public static Bitmap getimage(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// 只读取图片的宽高
		opts.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this call fills only outWidth and outHeight; an unreadable
		// file leaves them non-positive, which the check below turns into null.
		BitmapFactory.decodeFile(path, opts);
		int longer = Math.max(opts.outWidth, opts.outHeight);
		if (longer <= 0) {
			return null;
		}
		// 解码器只取2的幂作为缩放比例
		int sample = 1;
		// Example: a 3000×2000 photo gives 3000 > 800 at 1 and 1500 > 800 at 2, then stops at 4,
		// decoding about 750×500.
		while (longer / sample > MAX_SIDE) {
			sample *= 2;
		}
		// Must be reset, or the second decode would again return only the bounds.
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * 把图片压缩成100KB左右的JPEG，存到临时照片目录，返回压缩后文件的路径；失败时返回原路径
	 */
	public static String compressImg(String path) {
		Bitmap bitmap = getimage(path);
		if (bitmap == null) {
			return path;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 90;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// 每次降低10的质量，直到小于100KB或到达最低质量
		while (baos.size() > MAX_SIZE && quality > MIN_QUALITY) {
			baos.reset();
			// Qualities run 90, 80, … 30, so there are at most six re-encodes; at 30 the loop
			// stops even if the JPEG is still over MAX_SIZE.
			quality -= 10;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		// Recycled once its bytes are in baos; only baos is used from here on.
		bitmap.recycle();

		File dir = new File(Constant.TEMP_PHOTO_PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// 同一张图片每次压缩都写到同一个文件
		String name = new File(path).getName().replaceAll("\\.[^.]*$", "") + ".jpg";
		File file = new File(dir, name);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			baos.writeTo(fos);
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return path;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
