/*
 * Base for cached data objects. Each carries a Dogma (id and version), and the Dogma, the class
 * name and DataStoreMaster.idIdioma together name its JSON file in a shared cache directory.
 * checkDataCache asks the subclass's readJSON for a cached copy. It falls back to getInfoWS only
 * when no copy exists and DataStoreMaster.hasInternet is set. saveData bumps the version, uploads
 * the state through the inherited Connection, then writes it to disk under the new key.
 */
package ixnevel.android.blueplanettales.cache;

import android.util.Log;

import ixnevel.android.blueplanettales.util.Constantes;
import ixnevel.android.blueplanettales.connection.Connection;
import ixnevel.android.blueplanettales.datamodel.DataStoreMaster;
import ixnevel.android.blueplanettales.exception.CacheException;
import ixnevel.android.blueplanettales.exception.CacheableException;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Cacheable extends Connection  {

    // ----------------------------------------------------------------------------------------
    // ATTRIBUTES
    private static final String TAG = "Cacheable";

    /**
     * Static, so one directory serves every subclass; setCacheDir must run before any read or
     * write, and Drawable keeps its own separate directory.
     */
    protected static String cacheDir = "";
    public Dogma dogma;

    /**
     * Path appended to Constantes.BASE_URL when saveData uploads; subclasses set it.
     */
    protected String carpetaWS = "";

    // ----------------------------------------------------------------------------------------
    // CONSTRUCTOR
    protected Cacheable() {
    }

    public Cacheable(Dogma dogma) {
        // Copies the given Dogma so the version bump in saveData never changes the caller's
        // object.
        this.dogma = new Dogma(dogma.idDogma, dogma.version);
    }

    public Cacheable(JSONObject json) throws JSONException {
        dogma = new Dogma(json);
    }

    // -------------------------------------------------------------------------------------------
    // METHODS
    public void set(JSONObject json) throws JSONException {
        if (dogma == null) {
            dogma = new Dogma(json);
        }
        else {
            dogma.set(json);
        }
    }

    public static void setCacheDir(String cacheDir) {
        Cacheable.cacheDir = cacheDir;
    }

    public static String getCacheDir() {
        return Cacheable.cacheDir;
    }

    protected void saveData(JSONObject actualState) throws CacheableException {
        // Incremented first so that getKey inside writeJson names a new file: an object at version
        // 3 is saved under a key ending in -4.
        dogma.version++;

        try {
            actualState.put("idDogma", dogma.idDogma);
            saveDataWS(actualState);
            // Removed only after the upload, so the web service receives imageData but the disk
            // copy does not.
            actualState.remove("imageData");
            writeJson(actualState);
        } catch (Exception e) {
            Log.e(TAG, "saveData(): " + e.getMessage(), e);
            // Nothing was stored under the new version: it goes back, and the caller learns of it.
            dogma.version--;
            throw new CacheableException(e);
        }
    }

    private void saveDataWS(JSONObject actualState)  {

        super.setDogmaMethod(Constantes.NO_METHOD);
        String url = Constantes.BASE_URL + carpetaWS;
        super.putData(url, actualState.toString());

        return;
    }
    protected void createDataWS(JSONObject jo){

    }

    protected String getKey() {
        // Example: class Cuento with idDogma 12, idIdioma 2 and version 3 gives "cuento-12-2-3";
        // since the version is part of the key, any version change points at a different file.
        String className = this.getClass().getSimpleName().toLowerCase(Locale.ENGLISH);

        return String.format("%s-%s-%s-%s", className, dogma.idDogma, DataStoreMaster.idIdioma, dogma.version);
    }

    public void checkDataCache() throws Exception{

        CacheableException ce = null;
        boolean existe = false;

        try {
            existe = readJSON();
            if (!existe) {
                if (DataStoreMaster.hasInternet){
                    getInfoWS();
                }
            }

        } catch (CacheException e) {
            ce = new CacheableException(e);
        } catch (JSONException e) {
            ce = new CacheableException(e);
        } finally {
            // Only CacheException and JSONException are wrapped here; any other exception from
            // getInfoWS leaves through finally unchanged.
            if (ce != null) {
                Log.d(getKey(), "Error while retrieving!", ce);
                throw ce;
            }
            Log.d(getKey(), "Retrieving done!", ce);
        }
    }

    protected JSONObject readFromCache() throws CacheException, JSONException {
        // Returns null when no file exists for the current key, since Reader then leaves its text
        // null.
        Reader reader = new Reader(cacheDir);
        reader.read(getKey());
        return reader.getItem();
    }

    protected abstract void getInfoWS() throws JSONException, CacheException, Exception;

    protected abstract boolean readJSON() throws CacheException, JSONException;

    protected void writeJson(JSONObject jsonData) throws CacheException {
        Writer writer = new Writer(cacheDir, jsonData);
        writer.write(getKey());
    }
}
