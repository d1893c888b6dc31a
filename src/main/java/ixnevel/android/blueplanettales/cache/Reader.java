/*
 * Reads a cached JSON file named by a key from the cache directory and keeps its text; getItem or
 * getItemArray then parse that text into an object or an array.
 */
package ixnevel.android.blueplanettales.cache;

import ixnevel.android.blueplanettales.exception.CacheException;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Reader {
    private String json;
    private final String cacheDir;

    public Reader(String cacheDir) {
        this.cacheDir = cacheDir;
    }

    public JSONObject getItem() throws JSONException {
        // Parses anew on each call; returns null when nothing was read, and throws JSONException
        // when the text doesn't match the requested type.
        return json != null ? new JSONObject(json) : null;
    }

    public JSONArray getItemArray() throws JSONException {
        return json != null ? new JSONArray(json) : null;
    }

    public void read(String jsonKey) throws CacheException {
        // Cleared first so that a missing file leaves no text from an earlier read.
        json = null;
        File cache = new File(cacheDir, jsonKey);
        if (cache.exists() ) {
            FileReader reader;

            CacheException ce = null;
            try {
                reader = new FileReader(cache);

                StringBuffer buffer = new StringBuffer("");
                int ch;
                try {
                    while((ch = reader.read()) != -1)
                        buffer.append((char)ch);

                    json = buffer.toString();
                } catch (IOException e) {
                    ce = new CacheException(e);
                }

                reader.close();
            } catch (IOException e) {
                ce = new CacheException(e);
            } finally {
                // On any read error the partial text is dropped before the exception leaves.
                if (ce != null) {
                    json = null;
                    throw ce;
                }
            }
        }
    }
}
