/* Stand-in for the in-house struct2 library's image loader registry: one ImageLoader per name. */
package com.jky.struct2.image;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ImageLoaderManager {

    private static ImageLoaderManager instance;

    private final Map<String, ImageLoader> loaders = new HashMap<String, ImageLoader>();

    private ImageLoaderManager() {
    }

    public static synchronized ImageLoaderManager getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoaderManager();
        }
        return instance;
    }

    public static ImageLoaderManager from(Context context) {
        return getInstance(context);
    }

    /** The loader kept under this name, made on first use. */
    public synchronized ImageLoader getImageLoader(String name) {
        ImageLoader loader = loaders.get(name);
        if (loader == null) {
            loader = new ImageLoader();
            loaders.put(name, loader);
        }
        return loader;
    }

    public ImageLoader getLoader(String name) {
        return getImageLoader(name);
    }

    public ImageLoader get(String name) {
        return getImageLoader(name);
    }
}
