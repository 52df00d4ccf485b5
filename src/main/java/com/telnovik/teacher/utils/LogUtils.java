/*
 * Appends a line to a log file, stamped in the Sendtime pattern and followed by an optional stack
 * trace. When the file cannot be opened it logs to Logcat instead.
 */
package com.telnovik.teacher.utils;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * 错误日志文件: writes a line and the exception's stack trace to log.txt in the app's folder.
 */
public class LogUtils {

	/**
	 * @param append false starts the file anew
	 */
	public static void write(String content, String tag, Exception e, boolean append) {
		File file = new File(Constant.Common.YOUXING_PATH, "log.txt");
		file.getParentFile().mkdirs();
		try {
			PrintWriter out = new PrintWriter(new FileWriter(file, append));
			out.println(DateUtil.GetDateStringMethod(System.currentTimeMillis()) + " " + tag + ": " + content);
			if (e != null)
				e.printStackTrace(out);
			out.close();
		} catch (IOException ex) {
			// This passes e, the exception being reported, not ex, the file failure.
			Log.e(tag, String.valueOf(content), e);
		}
	}
}
