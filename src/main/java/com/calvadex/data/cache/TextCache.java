/*
 * Empty subclass of BaseCache that adds no fields or methods.
 */
package com.calvadex.data.cache;

public class TextCache extends BaseCache{

}
