/*
 * Story item with four image names (comprado, cuento, preview, selling), each loaded on demand
 * into its own bitmap field. retrieveImages picks one by a Constantes download type and calls
 * retrieveImage only when that field is still null. retrieveImage checks the Cacheable cache
 * directory first. It downloads from Constantes.BASE_URL only when DataStoreMaster.hasInternet is
 * set. Images are cached per Dogma version under the object's own key.
 */
package ixnevel.android.blueplanettales.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import ixnevel.android.blueplanettales.util.Constantes;
import ixnevel.android.blueplanettales.datamodel.DataStoreMaster;
import ixnevel.android.blueplanettales.exception.CacheException;
import ixnevel.android.blueplanettales.exception.CacheableException;
import ixnevel.android.blueplanettales.util.Util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

abstract public class DrawableCuento extends Cacheable {
    // ----------------------------------------------------------------------------------------
    // ATTRIBUTES


    public String imgComprado = "";
    public String imgCuento = "";
    public String imgPreview = "";
    public String imgSelling = "";

    public Bitmap imageBitmapComprado = null;
    public Bitmap imageBitmapCuento = null;
    public Bitmap imageBitmapPreview = null;
    public Bitmap imageBitmapSelling = null;


    // ----------------------------------------------------------------------------------------
    // CONSTRUCTOR
    protected DrawableCuento(JSONObject json) throws JSONException {
        // Only the Dogma is read here; the image names stay empty until set is called with the
        // JSON.
        super(json);
    }

    public void set(JSONObject json) throws JSONException {
        // Updates the Dogma first; image keys missing from the JSON keep their previous values.
        super.set(json);

        if(json.has("imgComprado")) {
            imgComprado = json.getString("imgComprado");
        }

        if(json.has("imgCuento")) {
            imgCuento = json.getString("imgCuento");
        }

        if(json.has("imgPreview")){
            imgPreview = json.getString("imgPreview");
        }
        if(json.has("imgSelling")){
            imgSelling = json.getString("imgSelling");
        }

    }

    // ----------------------------------------------------------------------------------------
    // METHODS
    public synchronized Bitmap retrieveImage(String imageURL) throws CacheableException {


        Bitmap retVal = null;

        Log.d(getKey(), "Retrieving image...");


        try {
            Log.d(getKey(), "Reading image from cache...");

            ImageReader reader = new ImageReader(cacheDir);
            // The key depends on the current dogma.version, so after a version change the
            // previously cached image is no longer looked up.
            reader.read(getImageKey(imageURL));

            if (reader.getBitmap() != null) {
                retVal = reader.getBitmap();
            } else {
                // Offline on a cache miss, null is returned without error.
                if (DataStoreMaster.hasInternet) {
                    Log.d(getKey(), "Downloading image from " + imageURL);

                    // Kept at its decoded size, without the resampling DrawableSelling applies.
                    retVal = downloadImage(imageURL);
                    if (retVal != null) {
                        Log.d(getKey(), "Writing image to cache...");

                        ImageWriter writer = new ImageWriter(cacheDir, retVal);
                        writer.write(getImageKey(imageURL));
                    }
                }

                Log.d(getKey(), "Retrieving image done!");
            }
        } catch (CacheException e) {
            Log.d(getKey(), "Error while retrieving image!", e);
            throw new CacheableException(e);
        }


        return retVal;
    }

    public void retrieveImages(int tipoDescarga) throws CacheableException {
        // Any other type leaves all four fields untouched; a field already filled is never fetched
        // again, even after the version changes.
        if (tipoDescarga == Constantes.INFO_CUENTO) {
            if (imageBitmapCuento == null) {
                imageBitmapCuento = retrieveImage(imgCuento);
            }
        }else if (tipoDescarga == Constantes.INFO_CUENTO_SELLING) {
            if (imageBitmapSelling == null) {
                imageBitmapSelling = retrieveImage(imgSelling);
            }

        }else if (tipoDescarga == Constantes.INFO_CUENTO_PREVIEW) {
            if (imageBitmapPreview == null) {
                imageBitmapPreview = retrieveImage(imgPreview);
            }
        }else if (tipoDescarga == Constantes.INFO_CUENTO_LECTURA) {
            if (imageBitmapComprado == null) {
                imageBitmapComprado = retrieveImage(imgComprado);
            }
        }
    }

    private Bitmap downloadImage(String imageURL) throws CacheableException {
        CacheableException ce = null;
        Bitmap retVal = null;

        try {
            URL url = new URL(Constantes.BASE_URL + imageURL);

            HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
            urlc.connect();

            // decodeStream returns null for undecodable data, in which case nothing is cached.
            retVal = BitmapFactory.decodeStream(urlc.getInputStream());
        } catch (IOException e) {
            ce = new CacheableException(e);
        } finally {
            if (ce != null) {
                Log.d(getKey(), "Error while downloading image!", ce);
                throw ce;
            }
            Log.d(getKey(), "Downloading image done!");
        }

        return retVal;
    }

    private String getImageKey(String imageURL) {
        // getKey already ends in the version, so it appears twice: for key cuento-12-2-3 the
        // result is cuento-12-2-3-image-, then the name from Util.obtenerNombreArchivoUrl, then
        // -3.
        return String.format("%s-image-%s-%s", getKey(), Util.obtenerNombreArchivoUrl(imageURL), dogma.version);
    }
}
