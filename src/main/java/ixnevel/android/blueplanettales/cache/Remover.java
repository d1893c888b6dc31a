package ixnevel.android.blueplanettales.cache;

import ixnevel.android.blueplanettales.exception.CacheException;

import java.io.File;

/**
 * Borra una entrada en la cache
 * de un archivo concreto.
 */
public class Remover {
    private final String cacheDir;

    public Remover(String cacheDir) {
        this.cacheDir = cacheDir;
    }

    /**
     * A missing file is not an error, and nothing is thrown when no entry exists.
     */
    public void remove(String key) throws CacheException {
        File file = new File(this.cacheDir, key);

        if (file.exists())
            file.delete();
    }
}
