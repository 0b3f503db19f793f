package com.bw.core.util;

/**
 * 版本比较工具类
 */
public class SoftVerCompare {

	/**
	 * Compares up to three dot-separated parts as strings, so "10" sorts before "9". The result is
	 * a String.compareTo difference, not just -1, 0 or 1.
	 */
	public static int softVerCompareTo(String ver1, String ver2) {
		int result = 0;
		String[] array1 = ver1.split("\\.");
		String[] array2 = ver2.split("\\.");
		if (array1.length < 1 || array2.length < 1) {
			return result;
		}
		if ((result = array1[0].compareTo(array2[0])) == 0) {
			if (array1.length < 2 || array2.length < 2) {
				return result;
			}
			if ((result = array1[1].compareTo(array2[1])) == 0) {
				if (array1.length < 3 || array2.length < 3) {
					// Equal major and minor with either patch part missing counts as greater.
					return 1;
				}
				return array1[2].compareTo(array2[2]);
			} else {
				return result;
			}
		} else {
			return result;
		}
	}

	/**
	 * Gives 0 whenever major or minor differ. It is non-zero only from the patch comparison or a
	 * missing patch part.
	 */
	public static int softVerCompareTo_s(String ver1, String ver2) {
		int result = 0;
		String[] array1 = ver1.split("\\.");
		String[] array2 = ver2.split("\\.");
		if (array1.length < 1 || array2.length < 1) {
			return result;
		}
		// 主、次版本号不同时返回0
		if (array1[0].compareTo(array2[0]) == 0) {
			if (array1.length < 2 || array2.length < 2) {
				return result;
			}
			if (array1[1].compareTo(array2[1]) == 0) {
				if (array1.length < 3 || array2.length < 3) {
					return 1;
				}
				result = array1[2].compareTo(array2[2]);
			}
		}

		return result;
	}
}
