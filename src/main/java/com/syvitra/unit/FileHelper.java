package com.syvitra.unit;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The app's cache folder and the files kept in it, one subfolder per FileType.
 */
public class FileHelper {

	/**
	 * The kinds of files, each with its folder under the cache directory.
	 */
	public enum FileType {
		Image("images");

		private final String folder;

		FileType(String folder) {
			this.folder = folder;
		}
	}

	/**
	 * The external cache when external storage is mounted (and has one), else the internal cache.
	 */
	public static File getCacheDirectory(Context context) {
		File cacheDir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			cacheDir = context.getExternalCacheDir();
		}
		if (cacheDir == null) {
			cacheDir = context.getCacheDir();
		}
		return cacheDir;
	}

	/**
	 * The path of name in type's folder under the cache directory; the folder is made if missing,
	 * the file is not.
	 */
	public static String createFile(Context context, FileType type, String name) {
		File folder = new File(getCacheDirectory(context), type.folder);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		return new File(folder, name).getAbsolutePath();
	}
}
