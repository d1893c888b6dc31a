/*
 * Loads a cached image by key. read clears the previous bitmap, then decodes the file with that
 * name in the cache directory if it exists. getBitmap returns the result, which is null when the
 * file is missing or can't be decoded.
 */
package ixnevel.android.blueplanettales.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import ixnevel.android.blueplanettales.exception.CacheException;

import java.io.File;

public class ImageReader {
    private Bitmap bitmap;
    private final String cacheDir;

    public ImageReader(String cacheDir) {
        this.cacheDir = cacheDir;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void read(String imageKey) throws CacheException {
        bitmap = null;
        File cache = new File(cacheDir, imageKey);
        if (cache.exists() ) {
            bitmap = BitmapFactory.decodeFile(cache.getAbsolutePath());
        }
    }
}
