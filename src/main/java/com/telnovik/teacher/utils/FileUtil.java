/*
 * Small file helpers over java.io.File: two ways to delete a path, one reporting failure by
 * exception and one by return value, and an extension reader.
 */
package com.telnovik.teacher.utils;

import java.io.File;
import java.io.IOException;

/**
 * 文件工具
 */
public class FileUtil {

	/**
	 * Deletes the file if it exists; IOException when it stays.
	 */
	public static void delFile(String path) throws IOException {
		File file = new File(path);
		if (file.exists() && !file.delete()) {
			throw new IOException("cannot delete " + path);
		}
	}

	public static boolean deleteFile(String path) {
		return path != null && new File(path).delete();
	}

	/**
	 * 扩展名 with its dot (".jpg"), "" when there is none.
	 */
	public static String getExtend(String path) {
		int dot = path.lastIndexOf('.');
		// A dot counts only after the last slash: "a.b/c" gives "" and "x.jpg" gives ".jpg".
		return dot > path.lastIndexOf('/') ? path.substring(dot) : "";
	}
}
