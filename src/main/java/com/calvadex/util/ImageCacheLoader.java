/*
 * Lazily creates one shared holder for a single AsyncImageLoader. Because the getter is
 * synchronized, concurrent first calls still build only one instance, and every caller gets that
 * same loader.
 */
package com.calvadex.util;

import com.bw.core.util.AsyncImageLoader;

public class ImageCacheLoader {
    private static ImageCacheLoader mInstance;

    private AsyncImageLoader mImageLoader;

    private ImageCacheLoader() {
        mImageLoader = new AsyncImageLoader();
    }

    public static synchronized ImageCacheLoader getImageCacheLoader() {
        if (null == mInstance) {
            mInstance = new ImageCacheLoader();
        }
        return mInstance;
    }

    public AsyncImageLoader getAsyncLoader() {
        return mImageLoader;
    }
}
