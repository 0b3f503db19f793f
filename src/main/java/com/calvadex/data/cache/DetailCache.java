/*
 * Empty class with no fields or methods; unlike ImageCache and TextCache, it does not extend
 * BaseCache.
 */
package com.calvadex.data.cache;

public class DetailCache {

}
