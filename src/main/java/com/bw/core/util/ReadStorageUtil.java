package com.bw.core.util;

import android.os.Environment;
import android.os.StatFs;

public class ReadStorageUtil {

	/**
	 * 读取系统分区的总容量
	 */
	public static long readFileSystem() {
		// get the path of file system
		String path = Environment.getRootDirectory().getPath();
		// get blockSize
		StatFs statfs = new StatFs(path);
		// Total size in bytes, not free space: blockSize × blockCount, e.g. 4096 × 1,000,000 =
		// 4,096,000,000 B.
		long blockSize = statfs.getBlockSize();
		// get total block count
		long blockCount = statfs.getBlockCount();
		// get total size
		long allsize = blockSize*blockCount;
		Log.e("path", "path="+path+",size="+blockSize+",blockcount="+blockCount+",allsize="+allsize+"B");
		return allsize; //单位B
	}
	
	/**
	 * 读取SD卡上的总容量（如果已插SD卡）
	 */
	public static long readSDcard() {
		// Reports the data partition instead when external storage is not mounted.
		return getStoreInfo(getFileSystemPath());
	}
	
	/**
	 * 读取SD卡上的可用空间（如果已插SD卡），不是总容量
	 */
	public static long readSDcardAvailable() {
		StatFs statfs = new StatFs(getFileSystemPath());
		return (long) statfs.getAvailableBlocks() * statfs.getBlockSize();
	}
	
	/**
	 * 根据是否已插SD卡而返回存储路径
	 */
	public static String getFileSystemPath() {
		String path;
		if (isSDcardExist()) {
			path = Environment.getExternalStorageDirectory().getPath();
		} else {
			Log.d("sdcard states", "sdcard not exists");
			path = Environment.getDataDirectory().getPath();
		}
		return path;
	}
	
	
	/**
	 * 检查是否已插入SD卡
	 */
	public static boolean isSDcardExist() {
		String sdCardStatu = Environment.getExternalStorageState();
		// Read-only mounts give false.
		if (Environment.MEDIA_MOUNTED.equals(sdCardStatu)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 计算容量大小
	 * @param path
	 */
	public static long getStoreInfo(String path) {
		// get blockSize
		StatFs statfs = new StatFs(path);
		long blockSize = statfs.getBlockSize();
		// get total block count
		long blockCount = statfs.getBlockCount();
		// get total size
		long allsize = blockSize*blockCount;
		Log.e("path", "path="+path+",size="+blockSize+",blockcount="+blockCount+",allsize="+allsize+"B");
		return allsize;
	}
	

	
}
