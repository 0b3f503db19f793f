package com.bw.core.util;

/**
 * 版本比较工具类
 */
public class SoftVerCompare {

	/**
	 * Compares up to three dot-separated parts as numbers, so "10" sorts after "9", and stops at
	 * the last part both versions have. Only the sign of the result counts.
	 */
	public static int softVerCompareTo(String ver1, String ver2) {
		int result = 0;
		String[] array1 = ver1.split("\\.");
		String[] array2 = ver2.split("\\.");
		if (array1.length < 1 || array2.length < 1) {
			return result;
		}
		if ((result = comparePart(array1[0], array2[0])) == 0) {
			if (array1.length < 2 || array2.length < 2) {
				return result;
			}
			if ((result = comparePart(array1[1], array2[1])) == 0) {
				if (array1.length < 3 || array2.length < 3) {
					return result;
				}
				return comparePart(array1[2], array2[2]);
			} else {
				return result;
			}
		} else {
			return result;
		}
	}

	/**
	 * Gives 0 whenever major or minor differ, or a patch part is missing. It is non-zero only from
	 * the patch comparison.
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
					return result;
				}
				result = comparePart(array1[2], array2[2]);
			}
		}

		return result;
	}

	/**
	 * 按数值比较一段版本号：位数多的大，位数相同时逐位比较，如 "10" 大于 "9"
	 */
	private static int comparePart(String part1, String part2) {
		if (part1.length() != part2.length()) {
			return part1.length() - part2.length();
		}
		return part1.compareTo(part2);
	}
}
