/*
 * Writes one bitmap as a PNG file named by a key in the cache directory, replacing any file
 * already there.
 */
package ixnevel.android.blueplanettales.cache;

import android.graphics.Bitmap;

import ixnevel.android.blueplanettales.exception.CacheException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageWriter {
    private final String cacheDir;
    private final Bitmap bitmap;

    public ImageWriter(String cacheDir, Bitmap bitmap) {
        this.cacheDir = cacheDir;
        this.bitmap = bitmap;
    }

    public void write(String imageKey) throws CacheException {
        // A null bitmap writes nothing and raises no error.
        if (bitmap != null) {
            File res = new File(cacheDir, imageKey);

            if (res.exists() ) {
                res.delete();
            }

            CacheException ce = null;
            FileOutputStream fos;
            try {
                fos = new FileOutputStream(res.getAbsoluteFile(), false);
                // A false result from compress becomes a CacheException, thrown only after the
                // stream is closed.
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos)) {
                    ce = new CacheException("Bitmap saving error");
                }

                fos.close();
            } catch (IOException e) {
                // Covers failure to open the file and failure to close it; by then any earlier
                // file has already been deleted.
                ce = new CacheException(e);
            } finally {
                if (ce != null) {
                    throw ce;
                }
            }
        }
    }

}
