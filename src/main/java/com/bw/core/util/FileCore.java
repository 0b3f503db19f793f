package com.bw.core.util;

import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件操作的核心类
 */
public class FileCore {

	/**
	 * 创建文件夹（含上级文件夹），已存在时不做任何事
	 * @return 文件夹是否存在
	 */
	public static boolean createDir(String path) {
		File dir = new File(path);
		if (dir.isDirectory()) {
			return true;
		}
		return dir.mkdirs();
	}

	/**
	 * 存储空间是否放得下len字节
	 * @param len 文件大小，未知时为负数
	 * @param storageLen 存储空间大小
	 */
	public static boolean isHaveStorage(long len, long storageLen) {
		return len <= storageLen;
	}

	/**
	 * 把输入流写入path，上级文件夹不存在时先创建。
	 * offset大于0时是续传：流从该字节开始，接在文件已有的内容之后写入；否则从头写。
	 * When handler is not null it gets one message when the file is written: what 1, arg1 the
	 * number of bytes, obj the path.
	 * @return 是否写入成功；流为null时返回false
	 */
	public static boolean writeInputStream(InputStream in, String path, long offset, Handler handler)
			throws IOException {
		if (in == null) {
			return false;
		}
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.isDirectory()) {
			parent.mkdirs();
		}
		long total = 0;
		FileOutputStream out = new FileOutputStream(file, offset > 0);
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				total += len;
			}
		} finally {
			out.close();
			in.close();
		}
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(1, (int) total, 0, path));
		}
		return true;
	}
}
