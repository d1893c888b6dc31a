/*
 * Finds a cached audio file named by its key in the cache directory; after read, getFile returns
 * its absolute path, or null when no such file exists.
 */
package ixnevel.android.blueplanettales.cache;

import ixnevel.android.blueplanettales.exception.CacheException;

import java.io.File;

public class AudioReader {
    private File file;
    private final String cacheDir;

    public AudioReader(String cacheDir) {
        this.cacheDir = cacheDir;
    }

    public File getFile() {
        return file;
    }

    public void read(String audioKey) throws CacheException {
        file = null;
        File cache = new File(cacheDir, audioKey);
        if (cache.exists() ) {
            file = cache.getAbsoluteFile();
        }
    }
}
