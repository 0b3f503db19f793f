/*
 * Holds one index entry as four public string fields, with no behaviour.
 */
package com.calvadex.util;

/**
 * 一条生活指数：标题、等级、说明和图标地址
 */
public class Weather {
	public String title;
	public String level;
	public String content;
	public String url;
}
