/*
 * Reads and writes whole strings in app-private files through Context.openFileOutput and
 * openFileInput, and turns errors into log lines and return values instead of exceptions. A write
 * replaces the file's whole content, and a read returns null for a missing, unreadable or empty
 * file. Also holds helpers that delete a named file from a directory and report whether external
 * storage is mounted.
 */
package com.zk.chicard.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 读写文件
 *
 */
public class FileUtil {
	private final static String TAG = FileUtil.class.getSimpleName();

	/**
	 * 向文件中写入数据
	 * @param data 要写入的数据
	 * @param fileName 文件名
	 * @return
	 */
	public static boolean writeDataIntoFile(Context context, String data, String fileName) {
		boolean flag = true;
		FileOutputStream fileOutputStream = null;
		try {
			fileOutputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			// getBytes uses the platform default charset, the same one new String uses when
			// getStringFrom reads it back.
			fileOutputStream.write(data.getBytes());
			fileOutputStream.flush();
			Log.d(TAG, "文件写入成功：" + data);
		} catch (Exception e) {
			flag = false;
			Log.e(TAG, "文件写入失败：" + e.getMessage());
		} finally {
			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (Exception e) {
					Log.e(TAG, "文件输出流关闭失败：" + e.getMessage());
				}
			}
		}
		return flag;
	}

	/**
	 * 从文件获取数据
	 * 
	 * @param fileName
	 *            文件名
	 * @return
	 */
	public static String getStringFrom(String fileName, Context context) {
		// Stays null when the file is missing, since that exception is caught below, or when the
		// file is empty.
		String data = null;
		try {
			FileInputStream fis = context.openFileInput(fileName);
			byte[] dataByte = getByteArray(fis);
			fis.close();
			if (dataByte != null && dataByte.length > 0) {
				data = new String(dataByte);
			}
			Log.d(TAG, "获取数据成功：" + data);
		} catch (Exception e) {
			Log.e(TAG, "获取数据出错：" + e.getMessage());
		}
		return data;
	}
	
	public static byte[] getByteArray(InputStream inputStream) {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		byte[] buff = new byte[1024]; // buff用于存放循环读取的临时数据
		int rc = 0;
		byte[] data = null;
		try {
			// Stops at end of stream; an IOException mid-read leaves data null, which callers see
			// as no content.
			while ((rc = inputStream.read(buff, 0, 1024)) > 0) {
				byteArrayOutputStream.write(buff, 0, rc);
			}
			data = byteArrayOutputStream.toByteArray();
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
		}
		return data;
	}

	/**
	 * 删除指定路径下指定名字的文件
	 * @param pathSD
	 * @param photoName
	 */
	public static void deletePhotoAtPathAndName(String pathSD, String photoName) {
		// Does nothing unless external storage is mounted, and matches names only among the
		// directory's direct entries.
		if (checkSDCardAvailable()) {
			File f = new File(pathSD);
			File[] files = f.listFiles();
			if (files == null) {
				return;
			}
			// 删除指定的文件
			for (int i = 0; i < files.length; i++) {
				System.out.println(files[i].getName());
				if (files[i].getName().equals(photoName)) {
					files[i].delete();
				}
			}
		}
	}
	
	/**
	 * 检查SDCard是否可用
	 */
	public static boolean checkSDCardAvailable() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
}
