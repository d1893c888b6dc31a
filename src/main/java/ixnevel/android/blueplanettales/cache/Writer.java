/*
 * Stores a JSON text as a file named by a key in a cache directory, creating the directory when it
 * is absent and never replacing an existing entry.
 */
package ixnevel.android.blueplanettales.cache;

import ixnevel.android.blueplanettales.exception.CacheException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONObject;

/**
 * 
 * Escribe un nuevo archivo en la cache
 * 
 * */
public class Writer {

	private final String cacheDir;
	private final String json;
	
	public Writer(String cacheDir, JSONObject json) {
		this.cacheDir = cacheDir;
		this.json = json.toString();
	}

	public Writer(String cacheDir, String json) {
		this.cacheDir = cacheDir;
		this.json = json;
	}
	
	/**
	 * Writes only when no file exists for the key, so a later write with new JSON leaves the old
	 * content in place.
	 */
	public void write(String key) throws CacheException {
		File fileFolder = new File(cacheDir);
		if (!fileFolder.exists())
			fileFolder.mkdirs();
		
		File file = new File(cacheDir, key);
		
		if (!file.exists()) {
			CacheException exception = null;
			
			try {
				FileWriter fw = new FileWriter(file, false);
				
				try {
					fw.append(json);
					
				} catch (IOException e) {
					exception = new CacheException(e);
					
				}
				
				// close runs even when append failed, and the append error is thrown after it. A
				// failure in close itself is wrapped by the outer catch.
				fw.close();
				
				if (exception != null)
					throw exception;
				
			} catch (IOException e) {
				exception = new CacheException(e);
				
			} finally {
				if (exception != null)
					throw exception;
				
			}
		}
	}
}
