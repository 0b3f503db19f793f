/*
 * Empty base class with no fields or methods, which ImageCache and TextCache extend.
 */
package com.calvadex.data.cache;

public class BaseCache {

}
